/*
 * Stand-in for the Google Play billing client (Google Play can't be had here): a billing call's
 * result, with Google Play's response code (0 OK, 1 user canceled, 8 item not owned, ...).
 */
package com.fensaria.vigor.inappbilling;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
