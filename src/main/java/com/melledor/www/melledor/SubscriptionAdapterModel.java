/*
 * Holds one subscription package for display: name, points as text, duration value and unit text,
 * description, image URL and the package's counts for videos, items, PDF downloads, page downloads
 * and questions. Values are set once in the constructor and exposed only through getters.
 */
package com.melledor.www.melledor;

public class SubscriptionAdapterModel {

    private String package_name;
    private int id;
    private String points;
    private int duration_value;
    private String duration;
    private String description;
    private String image_url;
    private int no_of_videos;
    private int no_of_items;
    private int pdf_downloads;
    private int pages_downloads;
    private int no_of_questions;

    /**
     * Argument order is id, name, points, duration_value, duration, then description and image
     * URL, then the five counts. The counts are adjacent ints, so swapping two at a call site
     * compiles and stores the wrong values.
     */
    public SubscriptionAdapterModel(int id, String package_name, String points, int duration_value, String duration,  String description, String image_url, int no_of_videos, int no_of_items, int pdf_downloads, int pages_downloads, int no_of_questions) {

        this.id = id;
        this.package_name = package_name;
        this.points = points;
        this.duration = duration;
        this.description = description;
        this.image_url = image_url;
        this.no_of_videos = no_of_videos;
        this.no_of_items = no_of_items;
        this.pdf_downloads = pdf_downloads;
        this.pages_downloads = pages_downloads;
        this.no_of_questions = no_of_questions;
        this.duration_value = duration_value;

    }

    public String getPackage_name(){
        return package_name;
    }

    public String getPoints(){
        return points;
    }


    public String getDescription(){
        return description;
    }

    public String getImage_url(){
        return image_url;
    }

    public String getDuration() {
        return duration;
    }

    public int getNo_of_videos() {
        return no_of_videos;
    }

    public int getNo_of_items() {
        return no_of_items;
    }

    public int getPdf_downloads() {
        return pdf_downloads;
    }

    public int getPages_downloads() {
        return pages_downloads;
    }

    public int getNo_of_questions() {
        return no_of_questions;
    }

    public int getDuration_value() {
        return duration_value;
    }

    /**
     * Returns the id passed first to the constructor.
     */
    public int getPackageId(){ return id; }
}
