// Stand-in for Firebase Auth's FirebaseUser: a local user, known only to this run of the app.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Always succeeds here; Firebase can reject the credential.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return Tasks.forResult(new AuthResult());
    }
}
