/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
 */
package com.linecorp.linesdk;

public class LineAccessToken {

    private final String mTokenString;

    public LineAccessToken(String tokenString) {
        mTokenString = tokenString;
    }

    public String getTokenString() {
        return mTokenString;
    }
}
