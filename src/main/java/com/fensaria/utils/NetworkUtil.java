/*
 * Maps the device's active network to one of three int codes. Only a connected Wi-Fi or mobile
 * network gives a nonzero code.
 */
package com.fensaria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static final int NOT_CONNECTED = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    /**
     * 0 when not connected, 1 on Wi-Fi, 2 on mobile data.
     */
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return NOT_CONNECTED;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return MOBILE;
        }
        // A connected network of any other type, such as Ethernet, also reports NOT_CONNECTED.
        return NOT_CONNECTED;
    }
}
