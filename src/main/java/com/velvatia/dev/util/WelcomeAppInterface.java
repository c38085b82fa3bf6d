/*
 * Lets welcome-page JavaScript move on to the main screen by posting
 * WelcomeActivity.navigateToMainPage to the UI thread.
 */
package com.velvatia.dev.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.velvatia.dev.WelcomeActivity;

public class WelcomeAppInterface {
    final WelcomeActivity welcomeActivity;

    public WelcomeAppInterface(Activity welcomeActivity) {
        this.welcomeActivity = (WelcomeActivity) welcomeActivity;
    }

    @JavascriptInterface
    public void navigate(String name) {
        // name is ignored, and calls are dropped once the activity is finishing, so a call that
        // arrives while it closes does nothing.
        if (welcomeActivity != null && !welcomeActivity.isFinishing()) {
            welcomeActivity.runOnUiThread(welcomeActivity::navigateToMainPage);
        }
    }
}
