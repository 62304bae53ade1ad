/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
 */
package com.linecorp.linesdk;

public class LineApiError {

    private final String mMessage;

    public LineApiError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + mMessage + "'}";
    }
}
