/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here). getLoginIntent names the LINE
 * login activity; its answer is that activity's result intent: an "access_token" extra for a
 * login (kept for the channel), an "error" extra for a failure, neither (or no intent) for a
 * cancel.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.api.LineApiClient;

public class LineLoginApi {

    public static final String LOGIN_ACTION = "com.linecorp.linesdk.auth.LOGIN";

    private static String sLoginChannelId = null;

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        sLoginChannelId = channelId;
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra("channel_id", channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String token = (intent == null) ? null : intent.getStringExtra("access_token");
        String error = (intent == null) ? null : intent.getStringExtra("error");
        if (token != null) {
            LineApiClient.keepAccessToken(sLoginChannelId, token);
            return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(token)), null);
        }
        if (error != null) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, new LineApiError(error));
        }
        return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("cancel"));
    }
}
