package com.velvatia.dev.util;

import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

public class CustomWebChromeClient extends WebChromeClient {
    private final LocationListener listener;

    public CustomWebChromeClient(LocationListener listener) {
        this.listener = listener;
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Log.d("origin---", origin);
        listener.onGeolocationPermissionsShowPrompt(origin, callback);
    }

}
