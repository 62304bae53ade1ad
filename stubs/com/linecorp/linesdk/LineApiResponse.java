/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
 */
package com.linecorp.linesdk;

/**
 * Success here just means no error object; this stub carries no response code.
 */
public class LineApiResponse<R> {

    private final R mResponseData;
    private final LineApiError mErrorData;

    private LineApiResponse(R responseData, LineApiError errorData) {
        mResponseData = responseData;
        mErrorData = errorData;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
        return new LineApiResponse<T>(responseData, null);
    }

    public static <T> LineApiResponse<T> createAsError(LineApiError errorData) {
        return new LineApiResponse<T>(null, errorData);
    }

    public boolean isSuccess() {
        return mErrorData == null;
    }

    public R getResponseData() {
        return mResponseData;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
