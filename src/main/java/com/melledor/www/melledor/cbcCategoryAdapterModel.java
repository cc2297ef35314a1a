/*
 * Holds one category row: HTML title and description strings, a numeric category id and a level
 * string, all set once in the constructor and exposed only through getters.
 */
package com.melledor.www.melledor;

public class cbcCategoryAdapterModel {


    private String head, desc;
    private int category_id;
    private String level;

    public cbcCategoryAdapterModel(String head, String desc, int category_id, String level) {
        this.head = head;
        this.desc = desc;
        this.category_id = category_id;
        this.level = level;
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

    public String getLevel() {
        return level;
    }
}
