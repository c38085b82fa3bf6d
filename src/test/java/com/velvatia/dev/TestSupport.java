/*
 * Helpers the activity tests share. startMain seeds the device ID and brings MainActivity to
 * resumed, and web and bridge reach its WebView's recording shadow and page interface. deviceData
 * opens an entry URL's payload, and awaitStarted polls for an activity started off the main
 * thread.
 */
package com.velvatia.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.velvatia.dev.util.WebAppInterface;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.util.Base64;

final class TestSupport {

    static final String ENTRY = "https://foodorder.example/mobileapp/appurl/";
    /** A device always has one; Robolectric starts without it. AppDataManager reads it once. */
    static final String ANDROID_ID = "3f8e2b7c9a1d4e60";

    static void idle() {
        // Runs every task already posted to the main looper, such as ones the activity queued
        // while starting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> startMain(Intent intent) {
        // Written before the activity is built, so its first and only read sees the value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static RecordingWebViewShadow web(MainActivity activity) {
        // Throws ClassCastException unless RecordingWebViewShadow is the shadow configured for
        // WebView.
        return Shadow.extract(activity.view);
    }

    /** The page's view of the app: the object the WebView exposes as "Android". */
    static WebAppInterface bridge(MainActivity activity) {
        return (WebAppInterface) web(activity).getJavascriptInterface("Android");
    }

    /** The DeviceData JSON that an entry URL carries in Base64. */
    static JSONObject deviceData(String url) throws Exception {
        if (!url.startsWith(ENTRY)) {
            throw new AssertionError("not an entry URL: " + url);
        }
        // This is java.util's basic decoder, so URL-safe characters such as - or _ throw
        // IllegalArgumentException.
        return new JSONObject(new String(Base64.getDecoder().decode(url.substring(ENTRY.length()))));
    }

    /** SplashActivity starts the next screen from a background thread after its pause. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Up to 100 polls 50 ms apart, about five seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }
}
