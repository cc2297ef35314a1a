/*
 * Holds one category's heading, description and numeric id, all set once in the constructor with
 * no setters, for ParentCategoriesAdapter to display and to send on tap.
 */
package com.melledor.www.melledor;

public class ParentCategoriesAdapterModel {
    private  String head;
    private String desc;
    private int category_id;

    public ParentCategoriesAdapterModel(String head, String desc, int category_id) {
        this.head = head;
        this.desc = desc;
        this.category_id = category_id;

    }

    public int getCategory_id() {
        return category_id;
    }

    public String getHeading() {
        return head;
    }
    public String getDesc() {
        return desc;
    }


}
