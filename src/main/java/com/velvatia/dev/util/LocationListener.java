/*
 * Lets the screen that owns the WebView answer page geolocation prompts.
 */
package com.velvatia.dev.util;

import android.webkit.GeolocationPermissions;

public interface LocationListener {
    void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback);
}
