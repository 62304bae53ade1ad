/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Scopes are stored but never read; the stub's login ignores them.
 */
public class LineAuthenticationParams {

    private final List<Scope> mScopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        mScopes = scopes;
    }

    public static class Builder {
        private List<Scope> mScopes = new ArrayList<Scope>();

        public Builder scopes(List<Scope> scopes) {
            mScopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(mScopes);
        }
    }
}
