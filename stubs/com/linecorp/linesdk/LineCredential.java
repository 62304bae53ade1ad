/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
 */
package com.linecorp.linesdk;

public class LineCredential {

    private final LineAccessToken mAccessToken;

    public LineCredential(LineAccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return mAccessToken;
    }
}
