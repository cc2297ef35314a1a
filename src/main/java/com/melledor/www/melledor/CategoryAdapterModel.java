/*
 * Holds one category row: its title, description and numeric id, set once in the constructor and
 * read by the category adapters for display and navigation.
 */
package com.melledor.www.melledor;

public class CategoryAdapterModel {

    private String head, desc;
    private int category_id;

    public CategoryAdapterModel(String head, String desc, int category_id) {
        this.head = head;
        this.desc = desc;
        this.category_id = category_id;
    }
    public int getCategory_id() {
        return category_id;
    }
    public String getHead() {
        return head;
    }

    public String getDesc() {
        return desc;
    }
}
