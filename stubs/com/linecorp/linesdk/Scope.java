/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
 */
package com.linecorp.linesdk;

public class Scope {

    public static final Scope PROFILE = new Scope("profile");

    private final String mCode;

    private Scope(String code) {
        mCode = code;
    }
}
