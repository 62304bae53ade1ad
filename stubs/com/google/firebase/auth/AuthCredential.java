/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt here): a provider's credential.
 */
package com.google.firebase.auth;

public class AuthCredential {

    private final String mProvider;
    private final String mToken;

    AuthCredential(String provider, String token) {
        mProvider = provider;
        mToken = token;
    }

    public String getProvider() {
        return mProvider;
    }

    /** The provider's account that this credential stands for. */
    String getAccountKey() {
        return mProvider + ":" + mToken;
    }
}
