// Stand-in for Firebase Auth's AuthCredential: an email credential to link to the signed-in user.
package com.google.firebase.auth;

public class AuthCredential {

    AuthCredential() {
    }
}
