/*
 * Holds one row's values, set in the constructor and only read afterwards, since there are no
 * setters.
 */
package com.melledor.www.melledor;

/**
 * Row data for ChildrenCategoryAdapter: a file's title, its full-file name ("" when there is no
 * full file), its k2 category id and the directory its topic files are in.
 */
public class ChildrenCategoryAdapterModel {
    private String file_title;
    private String file_name;
    private int k2category_id;
    private String directory_name;

    /**
     * Values are stored as given, so the "" file name of a row without a full file reaches the
     * adapter unchanged.
     */
    public ChildrenCategoryAdapterModel(String file_title, String file_name, int k2category_id, String directory_name) {
        this.file_title = file_title;
        this.file_name = file_name;
        this.k2category_id = k2category_id;
        this.directory_name = directory_name;
    }

    public String getFiletitle() {
        return file_title;
    }

    public String getFilename() {
        return file_name;
    }

    public int getK2category_id() {
        return k2category_id;
    }

    public String getDirectory_name() {
        return directory_name;
    }
}
