// Stand-in for Firebase Auth's AuthResult: the answer to a sign-in or link that succeeded.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
