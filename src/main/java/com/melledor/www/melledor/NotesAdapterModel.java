/*
 * Holds a heading and description pair, set once in the constructor and read through two getters.
 */
package com.melledor.www.melledor;

public class NotesAdapterModel {
    private String head;
    private String desc;

    public NotesAdapterModel(String head, String desc) {
        this.head = head;
        this.desc = desc;
    }

    public String getHead(){
        return head;
    }

    public String getDesc(){
        return desc;
    }
}
