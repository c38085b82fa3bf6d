/*
 * Forwards connectivity broadcasts to NetworkChangeReceiver only between onResume and onPause. The
 * anonymous connectivityReceiver substitutes the activity for whatever context the system passes.
 * registerReceiver and unregisterReceiver must stay paired in these two callbacks, because
 * unregistering a receiver that is not registered throws IllegalArgumentException.
 */
package com.velvatia.dev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velvatia.dev.service.NetworkChangeReceiver;

/**
 * Listens for connectivity changes while the activity is in the foreground. NetworkChangeReceiver
 * is handed the activity itself as its context, which it casts back to MainActivity.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * One instance serves every broadcast for the life of the activity, and it is only ever
     * invoked through connectivityReceiver below.
     */
    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    // A host may hand a registered receiver the activity's base context instead of the activity,
    // so the broadcast is passed on with the activity itself.
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkChangeReceiver.onReceive(BaseActivity.this, intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and removed on every pause, so a subclass
        // overriding either callback must call super to keep the pair balanced.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }
}
