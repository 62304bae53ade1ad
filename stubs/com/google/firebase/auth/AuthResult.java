/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt here): a sign-in's or link's result.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }
}
