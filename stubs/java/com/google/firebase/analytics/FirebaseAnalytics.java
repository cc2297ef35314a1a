// Stand-in for Firebase Analytics: records nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Empty here; Firebase records the current screen name.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
