/*
 * Tests reach these fields through Shadow.extract on a WebView; postUrl keeps only the latest
 * post, turning its body into a String with the platform default charset.
 */
package com.velvatia.dev;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow records no postUrl or debugging switch; this one keeps both. */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
    public String postedUrl;
    public String postedData;
    /**
     * Static, and nothing here resets it between tests.
     */
    public static boolean debuggingEnabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debuggingEnabled = enabled;
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = new String(postData);
    }
}
