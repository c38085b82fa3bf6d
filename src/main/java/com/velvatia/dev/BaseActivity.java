package com.velvatia.dev;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velvatia.dev.service.NetworkChangeReceiver;

/**
 * Listens for connectivity changes while the activity is in the foreground. The receiver is
 * registered with the activity itself as its context, which NetworkChangeReceiver casts back.
 */
public class BaseActivity extends AppCompatActivity {

    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkChangeReceiver);
    }
}
