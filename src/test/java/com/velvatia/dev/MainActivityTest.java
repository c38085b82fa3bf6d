/*
 * Robolectric tests that start MainActivity as the system would and drive its WebView through the
 * recording shadow returned by web(). Helpers build VIEW intents, switch the shadow
 * ConnectivityManager between a connected Wi-Fi network and none, press back as a down/up key
 * pair, and record what the page's geolocation and file callbacks receive. The tests cover the
 * entry URL and offline page, shortcuts and force-update blocking, deep links, reload on
 * reconnect, URL routing and back, location answers and the file chooser.
 */
package com.velvatia.dev;

import static com.velvatia.dev.TestSupport.deviceData;
import static com.velvatia.dev.TestSupport.idle;
import static com.velvatia.dev.TestSupport.startMain;
import static com.velvatia.dev.TestSupport.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import com.velvatia.dev.util.AppDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading, shortcuts, deep links, connectivity, navigation, geolocation and the file chooser,
 * started as Android starts MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent view(String data) {
        // The intent names MainActivity explicitly, so its data need not match any intent filter;
        // relative data such as "ofertas" is allowed.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(data), app, MainActivity.class);
    }

    private void setOnline(boolean online) {
        ConnectivityManager connMgr = app.getSystemService(ConnectivityManager.class);
        // Offline means no active network at all, the null branch in NetworkUtil. Online is a
        // connected Wi-Fi network.
        shadowOf(connMgr).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void opensTheEntryUrlOnlineAndTheOfflinePageOffline() throws Exception {
        MainActivity online = startMain(new Intent(app, MainActivity.class)).get();
        assertEquals("", deviceData(web(online).getLastLoadedUrl()).getString("returnUrl"));

        // The network goes off before the second start, so that activity's startup sees no
        // network.
        setOnline(false);
        MainActivity offline = startMain(new Intent(app, MainActivity.class)).get();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Offline, inline HTML is loaded against the asset base URL. The page's offlinebg.png
        // reference then resolves to the bundled asset, which the next line proves exists.
        assertEquals("file:///android_asset/", web(offline).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web(offline).getLastLoadDataWithBaseURL().data.contains("offlinebg.png"));
        app.getAssets().open("offlinebg.png").close();
        // The network flag is static on AppDataManager and holds the result of the last check.
        assertFalse(AppDataManager.isNetworkAvailable());
    }

    @Test
    public void shortcutsOpenTheirPathUnlessAForcedUpdateIsPending() throws Exception {
        ActivityController<MainActivity> controller = startMain(new Intent(app, MainActivity.class));
        List<String> paths = new ArrayList<>();
        Intent menu = null;
        // Collects every dynamic shortcut's data string and keeps the menu shortcut's intent to
        // replay later.
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            paths.add(shortcut.getIntent().getDataString());
            if ("menu".equals(shortcut.getId())) {
                menu = shortcut.getIntent();
            }
        }
        assertTrue(paths.containsAll(List.of("menu", "ofertas", "he-thong-nha-hang-kfc", "my-account")));
        // Exactly four shortcuts, so nothing beyond the expected paths.
        assertEquals(4, paths.size());

        // newIntent delivers the shortcut to the running activity; its path becomes the returnUrl
        // of a rebuilt entry URL.
        controller.newIntent(menu);
        String loaded = web(controller.get()).getLastLoadedUrl();
        assertEquals("menu", deviceData(loaded).getString("returnUrl"));

        // While a forced update is pending, a new intent must load nothing. The finally resets the
        // singleton's flag, which outlives this test, so later tests are not blocked.
        AppDataManager.getInstance(app).setForceUpdateNeeded(true);
        try {
            controller.newIntent(view("ofertas"));
            assertEquals(loaded, web(controller.get()).getLastLoadedUrl());
        } finally {
            AppDataManager.getInstance(app).setForceUpdateNeeded(false);
        }
    }

    @Test
    public void deepLinksOpenOverHttpsAndDynamicLinksBecomeTheReturnUrl() throws Exception {
        // A custom-scheme link on the site's host is rewritten to https, keeping path and query.
        MainActivity custom = startMain(view("kfc-vn://foodorder.example/menu/ga-ran?size=2")).get();
        assertEquals("https://foodorder.example/menu/ga-ran?size=2", web(custom).getLastLoadedUrl());
        // Another host is no link to the site: it goes to the site as the return URL.
        MainActivity other = startMain(view("kfc-vn://other.example/menu")).get();
        assertEquals("kfc-vn://other.example/menu", deviceData(web(other).getLastLoadedUrl()).getString("returnUrl"));

        // The link parameter is URL-encoded. Its site path, without the leading slash, becomes the
        // returnUrl.
        String dynamic = "https://kfcvn.page.link/?link=" + Uri.encode("https://foodorder.example/ofertas/combo");
        MainActivity linked = startMain(view(dynamic)).get();
        assertEquals("ofertas/combo", deviceData(web(linked).getLastLoadedUrl()).getString("returnUrl"));
    }

    @Test
    public void connectivityChangesClearTheFlagAndReloadWhenBackOnline() throws Exception {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver comes from BaseActivity's onResume.
        assertTrue(shadowOf(app).hasReceiverForIntent(change));

        setOnline(false);
        app.sendBroadcast(change);
        idle();
        assertFalse(AppDataManager.isNetworkAvailable());

        setOnline(true);
        app.sendBroadcast(change);
        idle();
        assertTrue(AppDataManager.isNetworkAvailable());
        // Going from offline to online reloads the current page once.
        assertEquals(1, web(activity).getReloadInvocations());

        // Connected again while already online: no second reload.
        app.sendBroadcast(change);
        idle();
        assertEquals(1, web(activity).getReloadInvocations());

        // A blank page is not reloaded; the entry URL is rebuilt.
        activity.view.loadUrl("about:blank");
        setOnline(false);
        app.sendBroadcast(change);
        idle();
        setOnline(true);
        app.sendBroadcast(change);
        idle();
        assertEquals(1, web(activity).getReloadInvocations());
        // deviceData throws if the last URL carries no device data, so parsing it proves the entry
        // URL was loaded instead of a reload.
        deviceData(web(activity).getLastLoadedUrl());
    }

    @Test
    public void navigationKeepsWebLinksAndHandsOtherSchemesOn() {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();
        WebViewClient client = web(activity).getWebViewClient();
        // The progress bar is visible while loading and hidden once the client reports the page
        // finished.
        View progress = activity.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(activity.view, web(activity).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());

        // false means the WebView loads the site link itself; true means the app handled it.
        assertFalse(client.shouldOverrideUrlLoading(activity.view, "https://foodorder.example/menu"));
        // The custom scheme is rewritten to https and loaded in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(activity.view, "kfc-vn://foodorder.example/my-account"));
        assertEquals("https://foodorder.example/my-account", web(activity).getLastLoadedUrl());
        shadowOf(app).clearNextStartedActivities();
        // Any other scheme goes to the system as a VIEW intent with the URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(activity.view, "tel:19006886"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("tel:19006886", other.getDataString());

        // Back steps through history while the WebView can go back, and finishes the activity once
        // it cannot.
        web(activity).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Both down and up are sent, since back handling may act on either event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Records each answer the page's geolocation callback gets. */
    private static class Answers implements GeolocationPermissions.Callback {
        final List<Boolean> allowed = new ArrayList<>();

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // Every answer must be for the site origin and never retained, so the WebView does not
            // remember it.
            assertEquals("https://foodorder.example", origin);
            assertFalse(retain);
            allowed.add(allow);
        }
    }

    @Test
    public void geolocationIsAnsweredGrantedDeniedAndDeniedOnDestroy() {
        // Notifications were allowed earlier, so no other permission request is pending.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> controller = startMain(new Intent(app, MainActivity.class));
        MainActivity activity = controller.get();
        String origin = "https://foodorder.example";
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};

        Answers asked = new Answers();
        // The prompt leads to a runtime request for fine location with the activity's request
        // code.
        web(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, asked);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_CODE, request.requestCode);
        assertArrayEquals(location, request.requestedPermissions);
        // A denial reaches the stored callback as allow=false.
        activity.onRequestPermissionsResult(request.requestCode, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false), asked.allowed);

        Answers rationale = new Answers();
        // With a rationale to show, the activity shows a dialog first and leaves the callback
        // pending.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        web(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, rationale);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(rationale.allowed.isEmpty());
        // Destroying the activity answers the pending callback with false, so it does not stay
        // unanswered.
        controller.pause().stop().destroy();
        assertEquals(List.of(false), rationale.allowed);

        Answers granted = new Answers();
        // Once location is granted, the callback is answered true at once.
        shadowOf(app).grantPermissions(location);
        MainActivity again = startMain(new Intent(app, MainActivity.class)).get();
        web(again).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, granted);
        assertEquals(List.of(true), granted.allowed);
    }

    /** Records each value the page's file callback gets. */
    private static class Picked implements ValueCallback<Uri[]> {
        final List<Uri[]> values = new ArrayList<>();

        @Override
        public void onReceiveValue(Uri[] value) {
            values.add(value);
        }
    }

    private Picked chooseFiles(MainActivity activity, int resultCode, Intent result) {
        Picked picked = new Picked();
        // Returning true means the activity took the callback, which must then be called exactly
        // once.
        assertTrue(web(activity).getWebChromeClient().onShowFileChooser(activity.view, picked, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.FILE_CHOOSER_RESULT_CODE, chooser.requestCode);
        // The started intent is a chooser wrapping a GET_CONTENT intent for images and PDFs.
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        shadowOf(activity).receiveResult(chooser.intent, resultCode, result);
        // The stored callback is cleared after the result, so a later result cannot call it again.
        assertNull(activity.uploadMessageAboveL);
        assertEquals(1, picked.values.size());
        return picked;
    }

    @Test
    public void fileChooserHandsThePickedFilesBackOnce() {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();
        Uri photo = Uri.parse("content://media/photo/1");
        Uri bill = Uri.parse("content://media/doc/2");
        Intent two = new Intent();
        ClipData clip = ClipData.newRawUri("files", photo);
        clip.addItem(new ClipData.Item(bill));
        two.setClipData(clip);
        // Clip items are handed back in order as a multiple selection.
        assertArrayEquals(new Uri[]{photo, bill}, chooseFiles(activity, Activity.RESULT_OK, two).values.get(0));

        // A data Uri wins over the clip list.
        two.setData(Uri.parse("content://media/doc/3"));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/doc/3")}, chooseFiles(activity, Activity.RESULT_OK, two).values.get(0));
    }

    @Test
    public void cancelledFileChooserHandsNullBack() {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();
        // A cancelled chooser hands back null, not an empty array.
        assertNull(chooseFiles(activity, Activity.RESULT_CANCELED, null).values.get(0));
    }
}
