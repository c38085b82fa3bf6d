/*
 * Keeps the shared AppDataManager network flag up to date. The no-internet status marks the
 * network unavailable; the first other status after that marks it available and reloads
 * MainActivity on the UI thread.
 */
package com.velvatia.dev.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvatia.dev.MainActivity;
import com.velvatia.dev.R;
import com.velvatia.dev.util.AppDataManager;
import com.velvatia.dev.util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String status = NetworkUtil.getConnectivityStatusString(context);
        if (status != null) {
            if (status.equals(context.getString(R.string.no_internet))) {
                AppDataManager.setNetworkAvailable(false);
            } else {
                // The reload happens only on the change from unavailable, not on repeated
                // connected broadcasts; the cast requires a MainActivity context.
                if (AppDataManager.isNetworkAvailable() == false) {
                    AppDataManager.setNetworkAvailable(true);
                    ((MainActivity) context).runOnUiThread(((MainActivity) context)::reload);
                }
            }
        }
    }
}
