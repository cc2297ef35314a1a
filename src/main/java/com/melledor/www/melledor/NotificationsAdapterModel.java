/*
 * Holds one notification's six server fields as strings; status and ID stay text, and the adapter
 * parses status as an int only when binding.
 */
package com.melledor.www.melledor;

public class NotificationsAdapterModel {

    private String notification;
    private String created_time;
    private String activity;
    private String data;
    private String status;
    private String notification_id;

    /**
     * The argument order must match fetchNotifications: text, time, activity, data, status, id.
     * Since all six are Strings, swapping two would compile and mislabel fields.
     */
    public NotificationsAdapterModel(String notification, String created_time, String activity, String data, String status, String notification_id) {

        this.notification = notification;
        this.created_time = created_time;
        this.activity = activity;
        this.data = data;

        this.status = status;
        this.notification_id = notification_id;
    }

    public String getNotification() {
        return notification;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getActivity() {
        return activity;
    }

    public String getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getNotification_id() {
        return notification_id;
    }
}
