/*
 * Decides where links tapped in the WebView go and reports finished page loads: http and https
 * links stay in the WebView, APP_SCHEME links are rewritten to https and loaded, and anything else
 * goes to MainActivity to open outside.
 */
package com.velvatia.dev.util;

import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvatia.dev.MainActivity;

public class CustomWebViewClient extends WebViewClient {

    private final MainActivity mActivity;
    private final WebViewClientListener listener;
    private static final String TAG = CustomWebViewClient.class.getSimpleName();

    public CustomWebViewClient(MainActivity mActivity, WebViewClientListener listener) {
        this.mActivity = mActivity;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if (URLUtil.isNetworkUrl(url)) {
                return false;
            }
            if (url.contains(Constants.APP_SCHEME)) {
                url = url.replaceFirst("kfc-vn", "https");
                view.loadUrl(url);
                return true;
            }
            mActivity.openInOtherApp(url);
            return true;
        } catch (Exception e) {
            // Returning true on error means the URL is not loaded at all.
            Log.d(TAG, e.toString());
            return true;
        }
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageLoadFinished();
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Log.d(TAG, "Keyboard Enter pressed");
        }
    }
}
