// Stand-in for Play Core 1.x's AppUpdateManager: every check answers UPDATE_NOT_AVAILABLE, or fails while a test says so.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    /**
     * Static: it stays set for every manager until a test passes null.
     */
    private static Exception testFailure;

    AppUpdateManager() {
    }

    /** For tests: while set, each check fails with this exception, as without the store's services. */
    public static void setTestFailure(Exception failure) {
        testFailure = failure;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return testFailure != null ? Task.failed(testFailure) : new Task<>(new AppUpdateInfo());
    }

    /** With no update there is no flow to start, so this answers false. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }
}
