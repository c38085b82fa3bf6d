/*
 * Forwards two WebView page requests to the hosting screen: geolocation prompts go to the
 * LocationListener, and file-picker requests go to MainActivity by casting that same listener.
 */
package com.velvatia.dev.util;

import android.net.Uri;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velvatia.dev.MainActivity;

public class CustomWebChromeClient extends WebChromeClient {
    private final LocationListener listener;

    public CustomWebChromeClient(LocationListener listener) {
        this.listener = listener;
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Log.d("origin---", origin);
        // The listener decides and answers through callback; nothing here grants access.
        listener.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * The listener is the MainActivity that hosts the WebView: it keeps the page's callback and
     * opens the chooser.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        MainActivity activity = (MainActivity) listener;
        activity.uploadMessageAboveL = filePathCallback;
        activity.openImageChooserActivity();
        // Returning true takes ownership of filePathCallback: the WebView expects it to be
        // answered, even with null, before another chooser can open; fileChooserParams is ignored.
        return true;
    }

}
