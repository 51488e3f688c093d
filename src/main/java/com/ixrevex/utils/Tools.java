/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Both
 * checks treat a missing service or a missing active network as not connected.
 */
package com.ixrevex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//网络状态
public class Tools {

    //是否有可用的网络连接
    public static boolean IsConnectNet(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    //当前是否通过 WiFi 连接
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Needs both a live connection and the Wi-Fi type, so a Wi-Fi link that is still
        // connecting returns false.
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
