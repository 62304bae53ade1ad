/*
 * Reacts to connectivity-change broadcasts by logging whether the device is connected and passing
 * NetworkUtil's status code to JSBridge; other broadcast actions are ignored.
 */
package com.fensaria.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.javascript.JSBridge;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        int status = NetworkUtil.getConnectivityStatusString(context);

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // 0: not connected
            if (status == 0) {
                Log.d("NetworkChangeReceiver", "Disconnected");
            } else {
                Log.d("NetworkChangeReceiver", "Connected");
            }
            // The raw status is forwarded in both branches, so the script side gets 0 for
            // disconnected and any other code unchanged.
            JSBridge.onNetworkStateChanged(status);
        }
    }
}
