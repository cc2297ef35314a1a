// Stand-in for Firebase Realtime Database: keeps the values written, by path, in memory.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    // One instance for each run of the app, so a new Application starts with no values.
    private static Application app;
    private static FirebaseDatabase instance;

    final Map<String, Object> values = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || app != current) {
            app = current;
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
