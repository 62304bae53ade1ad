/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

/**
 * Holds the response code, credential and error passed to its package-private constructor; unlike
 * the LINE SDK class, it has no profile or ID-token getters.
 */
public class LineLoginResult {

    private final LineApiResponseCode mResponseCode;
    private final LineCredential mLineCredential;
    private final LineApiError mErrorData;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential, LineApiError errorData) {
        mResponseCode = responseCode;
        mLineCredential = lineCredential;
        mErrorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
