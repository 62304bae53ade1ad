/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the token of the current
 * Facebook login, set by a successful login and cleared by LoginManager.logOut.
 */
package com.facebook;

public class AccessToken {

    private static AccessToken sCurrentAccessToken = null;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
