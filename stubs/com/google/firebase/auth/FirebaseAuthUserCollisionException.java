/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt here): the credential is held by
 * another user.
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {

    private final String mErrorCode;

    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
