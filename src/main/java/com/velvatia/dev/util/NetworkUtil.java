/*
 * Turns the system's active network into a one-line status text for display.
 */
package com.velvatia.dev.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvatia.dev.R;

public class NetworkUtil {

    /**
     * The no_internet text when there is no active network or it is not connected; otherwise a
     * plain status naming the network type.
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // first. A network that exists but is still connecting also yields the no_internet text.
        // On Wi-Fi the result reads "WIFI connected".
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return context.getString(R.string.no_internet);
        }
        return networkInfo.getTypeName() + " connected";
    }
}
