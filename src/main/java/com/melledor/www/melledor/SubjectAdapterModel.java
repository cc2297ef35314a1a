/*
 * Holds one subject row for SubjectsAdapter: heading, description and image resource id, all set
 * only in the constructor.
 */
package com.melledor.www.melledor;

public class SubjectAdapterModel {
    private String head;
    private String desc;
    private Integer imagename;

    public SubjectAdapterModel(String head, String desc, Integer imagename) {
        this.head = head;
        this.desc = desc;
        this.imagename = imagename;
    }

    public String getHead(){
        return head;
    }

    public String getDesc(){
        return desc;
    }

    /**
     * Unboxes imagename, so a null id throws NullPointerException.
     */
    public int getImagename(){
        return imagename;
    }
}
