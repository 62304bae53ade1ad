/*
 * Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
 */
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

    private final String mChannelId;

    public LineApiClientBuilder(Context context, String channelId) {
        mChannelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(mChannelId);
    }
}
