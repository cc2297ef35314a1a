/*
 * Holds a file title and a numeric item id that TopicsAdapter binds to one row.
 */
package com.melledor.www.melledor;

public class TopicsAdapterModel {
    private String filetitle;
    private int item_id;

    public TopicsAdapterModel(String filetitle, int item_id) {
        this.filetitle = filetitle;
        this.item_id = item_id;
    }

    public int getItem_id() {
        return item_id;
    }

    public String getFiletitle(){
        return filetitle;
    }

}
