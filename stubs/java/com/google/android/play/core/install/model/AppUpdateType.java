// Stand-in for Play Core 1.x's AppUpdateType: the update type the app asks for.
package com.google.android.play.core.install.model;

public class AppUpdateType {

    /**
     * FLEXIBLE is absent here, unlike Play Core.
     */
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
