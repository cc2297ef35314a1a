// Stand-in for Play Core 1.x's UpdateAvailability: the states the app reads and the stand-in answers.
package com.google.android.play.core.install.model;

public class UpdateAvailability {

    /**
     * UNKNOWN is absent here, unlike Play Core.
     */
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;

    private UpdateAvailability() {
    }
}
