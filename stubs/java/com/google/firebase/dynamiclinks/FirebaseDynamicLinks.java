// Stand-in for Firebase Dynamic Links: builds links locally (unless a test makes shortening fail) and reads the link an intent was opened with.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    /**
     * Static and only cleared by passing null, so it stays set across tests.
     */
    static Exception shortLinkFailure;

    private FirebaseDynamicLinks() {
    }

    /** For tests: while set, each short link request fails with this exception, as when the service refuses it. */
    public static void setTestShortLinkFailure(Exception failure) {
        shortLinkFailure = failure;
    }

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * Answers null data when the intent has no data Uri. A long dynamic link carries its deep link in
     * the "link" parameter; any other Uri is the deep link itself.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }
}
