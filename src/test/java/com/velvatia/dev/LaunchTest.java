/*
 * Robolectric tests of the launch path. launch builds SplashActivity from the package's launcher
 * intent and awaits the intent it starts; on first launch that is WelcomeActivity. Calling
 * navigate("main") on the welcome page's bridge stores the visit flags and opens MainActivity.
 * After that, a second launch goes straight to main. The device data in main's loaded URL is
 * checked field by field.
 */
package com.velvatia.dev;

import static com.velvatia.dev.TestSupport.awaitStarted;
import static com.velvatia.dev.TestSupport.deviceData;
import static com.velvatia.dev.TestSupport.idle;
import static com.velvatia.dev.TestSupport.startMain;
import static com.velvatia.dev.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.braze.Braze;
import com.velvatia.dev.util.PrefManager;
import com.velvatia.dev.util.WelcomeAppInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Splash, welcome and main screen at launch; the README's start command runs this class and prints
 * what MainActivity loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch(Application app) throws InterruptedException {
        // Earlier starts are cleared, so awaitStarted returns the intent this splash produces, not
        // one left over from a previous launch.
        shadowOf(app).clearNextStartedActivities();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        return awaitStarted(splash);
    }

    @Test
    public void launchGoesThroughWelcomeOnceThenToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("GCM_TOKEN", null);
        // The push token must be stored before launch, and the same value must already be handed
        // to Braze.
        assertNotNull(token);
        assertEquals(token, Braze.getInstance(app).getPushToken());

        Intent next = launch(app);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        WebView page = welcome.findViewById(R.id.webview);
        ((WelcomeAppInterface) shadowOf(page).getJavascriptInterface("Android")).navigate("main");

        // MainActivity is started from exactly the intent the welcome screen produced.
        MainActivity main = startMain(shadowOf(welcome).getNextStartedActivity()).get();
        String loaded = web(main).getLastLoadedUrl();
        System.out.println("MainActivity loaded: " + loaded);
        // WebView debugging must be off, as recorded by the custom shadow.
        assertFalse(RecordingWebViewShadow.debuggingEnabled);
        // A plain launch carries an empty returnUrl and the fixed test ANDROID_ID as deviceId.
        JSONObject data = deviceData(loaded);
        assertEquals("android", data.getString("device"));
        assertEquals("1.0.0", data.getString("currentVersion"));
        assertEquals("", data.getString("returnUrl"));
        assertEquals(TestSupport.ANDROID_ID, data.getString("deviceId"));

        // Welcome was visited, so the second splash goes directly to MainActivity.
        assertEquals(MainActivity.class.getName(), launch(app).getComponent().getClassName());
    }

    @Test
    public void welcomePageButtonSavesBothFlagsAndOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getAssets().open("index-en-anroid.html")) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // asset. This confirms the bundled page really calls Android.navigate.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("Android.navigate("));
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        WebView page = welcome.findViewById(R.id.webview);
        assertEquals("file:///android_asset/index-en-anroid.html", shadowOf(page).getLastLoadedUrl());

        ((WelcomeAppInterface) shadowOf(page).getJavascriptInterface("Android")).navigate("main");
        // A new PrefManager over the app context sees the flags that the navigate call stored.
        PrefManager prefs = new PrefManager(app);
        assertFalse(prefs.isFirstTimeLaunch());
        assertTrue(prefs.isWelcomeScreenVisited());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The welcome activity finishes after starting main.
        assertTrue(welcome.isFinishing());
    }
}
