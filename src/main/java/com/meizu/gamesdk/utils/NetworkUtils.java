/*
 * Queries the ConnectivityManager for the active network; both checks return false when the
 * service or the active network is missing.
 */
package com.meizu.gamesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return false;

        NetworkInfo network = cm.getActiveNetworkInfo();

        // Requires the active network to be connected, not just present.
        return network != null && network.isConnected();
    }

    public static boolean isWifiActive(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Uses isAvailable rather than isConnected, then returns true only when the network
            // type is TYPE_WIFI.
            if (info != null && info.isAvailable()) {
                int netType = info.getType();
                return netType == ConnectivityManager.TYPE_WIFI;
            }
        }
        return false;
    }

}
