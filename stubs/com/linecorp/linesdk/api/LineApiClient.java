/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here). The access token of the last
 * successful login is kept per channel, in memory, until logout.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;

import java.util.HashMap;
import java.util.Map;

public class LineApiClient {

    private static Map<String, String> sTokens = null;

    private final String mChannelId;

    LineApiClient(String channelId) {
        mChannelId = channelId;
    }

    private static synchronized Map<String, String> tokens() {
        if (sTokens == null) {
            sTokens = new HashMap<String, String>();
        }
        return sTokens;
    }

    /** Kept by the LINE login when it succeeds. */
    public static void keepAccessToken(String channelId, String token) {
        tokens().put(channelId, token);
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        String token = tokens().get(mChannelId);
        if (token == null) {
            return LineApiResponse.createAsError(new LineApiError("The access token is not found."));
        }
        return LineApiResponse.createAsSuccess(new LineAccessToken(token));
    }

    public LineApiResponse<?> logout() {
        tokens().remove(mChannelId);
        return LineApiResponse.createAsSuccess(null);
    }
}
