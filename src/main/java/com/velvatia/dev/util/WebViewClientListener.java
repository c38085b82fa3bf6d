/*
 * CustomWebViewClient notifies this each time a page finishes loading.
 */
package com.velvatia.dev.util;

public interface WebViewClientListener {
    void onPageLoadFinished();
}
