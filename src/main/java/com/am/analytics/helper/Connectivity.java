/*
 * Reads the active network from the system ConnectivityManager. isConnected is true only when an
 * active network exists and reports itself connected.
 */
package com.am.analytics.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network.
 */
public class Connectivity {

    /**
     * Null when there is no active network.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // A network that exists but is still connecting gives false.
        return info != null && info.isConnected();
    }
}
