/*
 * Hosts the ordering site in one WebView and connects it to native features: links, launcher
 * shortcuts, notifications, geolocation permission, file upload, rating and update dialogs, and
 * Facebook or Google sign-in. At start-up, onCreate configures the WebView. It then either loads a
 * custom-scheme link rewritten to https or asks Firebase Dynamic Links for a pending link. Both
 * outcomes of that lookup end in loadScreen, which packs the requested path and the device id into
 * a base64 JSON path segment and loads it, or shows an offline page when there is no network. The
 * field shortcutURL carries the requested path from intents, shortcuts and dynamic links into
 * loadScreen, which clears it after one use. Sign-in results are posted into the WebView as
 * request bodies to the site's login endpoints. The activity itself is handed to the WebView
 * clients and the update dialog as their listener.
 */
package com.velvatia.dev;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.velvatia.dev.models.DeviceData;
import com.velvatia.dev.models.UserData;
import com.velvatia.dev.util.AppDataManager;
import com.velvatia.dev.util.CustomWebChromeClient;
import com.velvatia.dev.util.CustomWebViewClient;
import com.velvatia.dev.util.LocationListener;
import com.velvatia.dev.util.RatingDialog;
import com.velvatia.dev.util.UpdateClickListener;
import com.velvatia.dev.util.UpdateDialog;
import com.velvatia.dev.util.Utility;
import com.velvatia.dev.util.WebAppInterface;
import com.velvatia.dev.util.WebViewClientListener;

import java.util.Arrays;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the page-load, location-prompt, update-dialog and Facebook-login listener interfaces,
 * so those callbacks all arrive in this one activity; onCancel serves both the update dialog and a
 * cancelled Facebook login.
 */
public class MainActivity extends BaseActivity implements WebViewClientListener, LocationListener, UpdateClickListener, FacebookCallback<LoginResult> {
    /**
     * Request code for the location permission; onRequestPermissionsResult matches only this code,
     * while the notification request in onCreate uses its own code.
     */
    public static final int MY_PERMISSIONS_REQUEST_CODE = 111;
    /**
     * Request code passed to startActivityForResult by openImageChooserActivity and checked in
     * onActivityResult to route the chosen files back to the page.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Pending multi-file upload callback; onActivityResultAboveL answers it once and then sets it
     * to null, so a later result cannot reach the same callback.
     */
    public ValueCallback<Uri[]> uploadMessageAboveL;
    public WebView view;
    /**
     * The launching intent, read once in onCreate for a custom-scheme link or a shortcut path.
     */
    public Intent starterIntent;
    /**
     * Single-URI upload callback, used only when uploadMessageAboveL is null; it is also set to
     * null after being answered.
     */
    public ValueCallback<Uri> uploadMessage;
    private CallbackManager callbackManager;
    private ProgressBar progressBar;
    /**
     * Stored by signInWithFB because the Facebook onSuccess callback gets no return URL of its
     * own; it holds the value from the most recent call.
     */
    private String returnUrl;
    private static final String TAG = "MainActivity";
    private static final String PUBLIC_PROFILE = "public_profile";
    private static final String EMAIL = "email";
    private GoogleSignInClient mGoogleSignInClient;
    private RatingDialog ratingDialog;
    private AlertDialog alertDialog;
    private UpdateDialog updateDialog;
    /**
     * The WebView geolocation callback and the origin it was asked for are kept until the
     * permission result arrives, or until onDestroy denies them.
     */
    private GeolocationPermissions.Callback mCallback;
    private String mOrigin;
    /**
     * Relative path requested by an intent, shortcut or dynamic link; it may become null through
     * getDataString, and loadScreen treats null like empty.
     */
    private String shortcutURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressBar = findViewById(R.id.progress_bar);
        Log.d(TAG, "MainActivity: OnCreate");
        // The manager must exist before registering; onActivityResult feeds it so login results
        // reach onSuccess, onCancel or onError here.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
        view = findViewById(R.id.webview);
        // Clearing the cache and history means each new activity fetches pages afresh and starts
        // with an empty back list.
        view.clearCache(true);
        view.clearHistory();
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDatabaseEnabled(true);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setAllowContentAccess(true);
        view.getSettings().setLoadsImagesAutomatically(true);
        // With JavaScript enabled, page scripts can call the bridge's exposed methods through the
        // global name Android.
        view.addJavascriptInterface(new WebAppInterface(MainActivity.this), "Android");
        view.getSettings().setGeolocationEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view.setWebViewClient(new CustomWebViewClient(this, this));
        view.setWebChromeClient(new CustomWebChromeClient(this));
        view.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        view.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        // Remote inspection of web content is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        createShortcuts();
        // On Android 13 and later the notification permission is needed, and the channel is
        // created here only if it is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
            } else {
                createNotificationChannel();
            }
        }
        starterIntent = getIntent();
        if (starterIntent != null) {
            // getDataString is null when the intent has no data; toHttpsUrl then returns null and
            // the dynamic-link lookup runs instead.
            shortcutURL = starterIntent.getDataString();
            String customSchemeUrl = toHttpsUrl(shortcutURL);
            if (customSchemeUrl != null) {
                // Custom-scheme links to the site open the same address over https
                view.loadUrl(customSchemeUrl);
            } else {
                getDeepLink();
            }
        } else {
            getDeepLink();
        }
    }

    /**
     * Returns the https form only for the app's custom scheme pointing at the site's host,
     * compared case-insensitively, keeping path and query; any other link gives null. A shortcut
     * path such as "menu" has no scheme or host, so it also gives null and is handled later by
     * loadScreen.
     */
    private String toHttpsUrl(String link) {
        if (link == null) {
            return null;
        }
        Uri uri = Uri.parse(link);
        // getHost is null for a bare path, and equalsIgnoreCase(null) is false, so no null check
        // is needed before this comparison.
        if ("kfc-vn".equalsIgnoreCase(uri.getScheme())
                && "foodorder.example".equalsIgnoreCase(uri.getHost())) {
            return uri.buildUpon().scheme("https").build().toString();
        }
        return null;
    }

    /**
     * Every outcome ends in loadScreen, including a synchronous exception, so the start page loads
     * whether or not a dynamic link exists.
     */
    private void getDeepLink(){
        try {
            // Listeners bound to this activity are removed when it stops, so they cannot run
            // against a stopped activity.
            FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Log.d(TAG, "getDynamicLink:onSuccess");
                            Uri deepLink = null;
                            // The data is null when the intent carries no dynamic link;
                            // shortcutURL then keeps any path from the launching intent.
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }
                            if (deepLink != null) {
                                // Strips the site's root prefix so the value becomes a relative
                                // path like the shortcut paths; a link to the root followed by
                                // "menu" becomes "menu". A link with any other prefix is kept
                                // whole.
                                shortcutURL = deepLink.toString().replace("https://foodorder.example/", "");
                                Log.d(TAG, "getDynamicLink:onSuccess link > "+shortcutURL);
                            }
                            loadScreen();
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "getDynamicLink:onFailure", e);
                            loadScreen();
                        }
                    });
        } catch (Exception ex) {
            loadScreen();
        }
    }

    /**
     * Shortcuts use SINGLE_TOP, so a shortcut tapped while this activity is on top arrives here
     * instead of creating a new instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (intent != null) {
                // While a forced update is pending, incoming links are ignored so the update
                // dialog stays in front; onUpdate clears the flag.
                boolean isForceUpdateNeeded = AppDataManager.getInstance(MainActivity.this).isForceUpdateNeeded();
                if (!isForceUpdateNeeded) {
                    // A null data string leads loadScreen to the start page with no return path.
                    shortcutURL = intent.getDataString();
                    String customSchemeUrl = toHttpsUrl(shortcutURL);
                    if (customSchemeUrl != null) {
                        view.loadUrl(customSchemeUrl);
                    } else {
                        Log.d(TAG, "Return URL: " + shortcutURL);
                        loadScreen();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Failures such as no app being able to handle the URL are only logged.
     */
    public void openInOtherApp(final String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK makes the target app open in its own task rather than on top of this one.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * A blank page has nothing worth reloading, so the start URL is rebuilt through loadScreen;
     * otherwise the current page is simply reloaded.
     */
    public void reload() {
        if (view.getUrl() != null &&
                view.getUrl().contains("about:blank")) {
            if (!isFinishing() && progressBar!=null) { progressBar.setVisibility(View.VISIBLE); }
            loadScreen();
        } else {
            view.reload();
        }
    }
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            String channelID = getString(R.string.default_notification_channel_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel again with the same id updates its name and description instead
            // of adding a second channel.
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Each shortcut opens this activity with ACTION_VIEW and a bare relative path as its data. For
     * example, "menu" skips toHttpsUrl, survives the dynamic-link lookup when no dynamic link is
     * pending, and becomes the return path inside getLoadingUrl.
     */
    private void createShortcuts() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

                // SINGLE_TOP routes a shortcut to onNewIntent when the activity is already on top.
                ShortcutInfo shortcutMenu = new ShortcutInfo.Builder(this, "menu")
                        .setShortLabel(getString(R.string.menu))
                        .setLongLabel(getString(R.string.menu))
                        .setIcon(Icon.createWithResource(this, R.drawable.menu))
                        .setIntent(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("menu"), this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        .build();

                ShortcutInfo shortcutDeals = new ShortcutInfo.Builder(this, "deals")
                        .setShortLabel(getString(R.string.deals))
                        .setLongLabel(getString(R.string.deals))
                        .setIcon(Icon.createWithResource(this, R.drawable.deals))
                        .setIntent(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("ofertas"), this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        .build();

                ShortcutInfo shortcutFind_a_KFC = new ShortcutInfo.Builder(this, "find_a_KFC")
                        .setShortLabel(getString(R.string.find_KFC))
                        .setLongLabel(getString(R.string.find_KFC))
                        .setIcon(Icon.createWithResource(this, R.drawable.trackicon))
                        .setIntent(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("he-thong-nha-hang-kfc"), this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        .build();

                ShortcutInfo shortcutAccount = new ShortcutInfo.Builder(this, "account")
                        .setShortLabel(getString(R.string.account))
                        .setLongLabel(getString(R.string.account))
                        .setIcon(Icon.createWithResource(this, R.drawable.account))
                        .setIntent(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("my-account"), this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        .build();

                // The shortcut ids are fixed, so running this on every onCreate updates the same
                // four shortcuts; any exception, such as exceeding the launcher's shortcut limit,
                // is only logged.
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutAccount));
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutFind_a_KFC));
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutDeals));
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutMenu));
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Marks the network as available before loading; the progress bar shown here is hidden by
     * pageLoaded once the page finishes.
     */
    public void showOnlineView(String url) {
        AppDataManager.setNetworkAvailable(true);
        Log.d(TAG, url);
        try {
            if (!isFinishing() && progressBar!=null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        if(view != null)
        {
            view.loadUrl(url);
        }
    }

    public void showOfflineView() {
        showWebView();
        Log.d(TAG, "MainActivity: No internet");
        Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        // Using the assets folder as base URL lets the relative image name resolve to the bundled
        // offline picture.
        view.loadDataWithBaseURL("file:///android_asset/", "<!DOCTYPE html>" +
                "<html><head><meta charset='utf-8' /></head><body style='width:100%;height:100%'>" +
                "<img src='offlinebg.png' width='100%' height='100%' style='position:fixed;top:0;left:0'/>" +
                "</body></html>", "text/html", "utf-8", null);
        AppDataManager.setNetworkAvailable(false);
    }

    /**
     * Serialises the return path and device id with Gson, then base64-encodes the JSON into a
     * single path segment after the appurl route. NO_WRAP keeps line breaks out of the URL. An
     * empty return path still yields a segment holding the device id.
     */
    public String getLoadingUrl(String baseUrl, String returnUrl) {
        Gson gson = new Gson();
        String deviceId = AppDataManager.getInstance(MainActivity.this).getDeviceId();
        DeviceData data = new DeviceData(returnUrl, deviceId);
        String json = gson.toJson(data);
        Log.d(TAG, json);
        // getBytes uses the platform default charset.
        String jsonAsBase64 = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        Log.d(TAG, jsonAsBase64);
        String finalUrl = baseUrl + "/appurl/" + jsonAsBase64;
        Log.d(TAG, finalUrl);
        return finalUrl;
    }

    /**
     * Answers only whether a default network is reported as connected; it does not test that the
     * site is reachable.
     */
    public boolean isConnected() {
        Log.d(TAG, "MainActivity: Inside isConnected");
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history; the key event is consumed only when there is
        // a page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && view.canGoBack()) {
            view.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callable from any thread, because the visibility change is posted to the UI thread.
     */
    public void showWebView() {
        Log.d(TAG, "MainActivity: Web view visible and biometric bg gone");
        runOnUiThread(() -> view.setVisibility(View.VISIBLE));
    }

    /**
     * Builds the start URL from the pending path and then picks the online or offline view by
     * checking connectivity.
     */
    public void loadScreen() {
        String returnUrl;
        // Null and empty paths both load the start page with an empty return path.
        if (shortcutURL != null && !shortcutURL.equals("")) {
            returnUrl = getLoadingUrl("https://foodorder.example/mobileapp", shortcutURL);
            // Cleared after one use so later reloads through loadScreen go to the start page
            // rather than repeating the link.
            shortcutURL = "";
        } else {
            returnUrl = getLoadingUrl("https://foodorder.example/mobileapp", "");
        }
        // Connectivity is checked after the URL is built, so the pending path is used up even when
        // the offline page is shown.
        if (isConnected()) {
            showOnlineView(returnUrl);
        } else {
            showOfflineView();
        }
    }

    public void ratingDialog() {
        // A stored "show_never" of true stops the dialog from being built at all.
        SharedPreferences sharedPreferences = this.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        boolean isNeverRate = sharedPreferences.getBoolean("show_never", false);
        Log.d(TAG, "never set rating set to " + isNeverRate);
        if (!isNeverRate) {
            String link = "market://details?id=" + this.getPackageName();
            ratingDialog = new RatingDialog.Builder(this)
                    .title(getResources().getString(R.string.rating_dialog_experience))
                    .titleTextColor(R.color.black)
                    .positiveButtonTextColor(R.color.accent)
                    .negativeButtonTextColor(R.color.grey_500)
                    .formTitle("Submit Feedback")
                    .formHint("Tell us where we can improve")
                    .ratingBarColor(R.color.yellow)
                    .setPlayStoreUrl(link)
                    .onThresholdCleared((dialog, rating, thresholdCleared) -> {
                        // Both threshold outcomes open the store listing for this package and
                        // dismiss the dialog about one second later, so the listing opens before
                        // the dialog closes.
                        dialog.openPlayStore(MainActivity.this);
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    Log.d(TAG, e.toString());
                                } finally {
                                    dialog.dismiss();
                                }
                            }
                        }.start();
                    })
                    .onThresholdFailed((dialog, rating, thresholdCleared) -> {
                        dialog.openPlayStore(MainActivity.this);
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    dialog.dismiss();
                                }
                            }
                        }.start();
                    })
                    .onRatingBarFormSumbit(feedback -> Toast.makeText(MainActivity.this, "Feedback submitted", Toast.LENGTH_SHORT).show())
                    .build();
            // The dialog is shown only while the activity is not finishing; it cannot be cancelled
            // by back or by touching outside, and it hides any visible progress bar.
            if (!isFinishing()) {
                ratingDialog.show();
                ratingDialog.setCancelable(false);
                ratingDialog.setCanceledOnTouchOutside(false);
                if (progressBar!=null && progressBar.getVisibility()==View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                // Stretches the dialog window to full width with height fitting its content.
                Window window = ratingDialog.getWindow();
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    /**
     * Vibrates for 200 ms, using VibrationEffect from Android 8 and the older duration call below
     * that; any exception is only logged.
     */
    public void onVibrate() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppDataManager.getInstance(MainActivity.this).getVibrator().vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                AppDataManager.getInstance(MainActivity.this).getVibrator().vibrate(200);
            }
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
    }

    /**
     * Unlike openInOtherApp, no NEW_TASK flag is set, and a missing handler produces a toast
     * instead of a log entry.
     */
    public void openExternalURL(String url) {
        try {
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(openLinkIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "No activity found to handle this link.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the progress bar, then shows an update dialog that cannot be cancelled.
     */
    public void showUpdatePopup(String message) {
        try {
            updateDialog = new UpdateDialog(MainActivity.this, message, MainActivity.this);
            if (!isFinishing() && progressBar!=null) {
                if (progressBar.getVisibility()==View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            if (!isFinishing()) {
                updateDialog.show();
                updateDialog.setCancelable(false);
                // The force-update flag is set only once the dialog has actually been shown; while
                // it is set, onNewIntent ignores links.
                AppDataManager.getInstance(MainActivity.this).setForceUpdateNeeded(true);
                Window window = updateDialog.getWindow();
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onPageLoadFinished() {
        pageLoaded();
    }

    /**
     * Hides the progress bar only if it is visible; this is reused after a page finishes loading
     * and after a Facebook login is cancelled or fails.
     */
    private void pageLoaded() {
        try {
            if (!isFinishing() && progressBar!=null && progressBar.getVisibility()==View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "dismissing ");
            }
        }catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    /**
     * Dismisses open dialogs so their windows do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rating dialog is dismissed whether or not it is showing.
        if (ratingDialog != null) {
            ratingDialog.dismiss();
        }
        // An open location rationale dialog means the page's geolocation request is still
        // unanswered, so it is denied here rather than left waiting.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            if (mCallback != null && mOrigin != null) {
                mCallback.invoke(mOrigin, false, false);
            }
        }
    }

    /**
     * Saves the origin and callback, then either grants at once when the location permission is
     * already held, or requests it, after a rationale dialog when the system advises one.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Log.d(TAG, "Location permission needed!");
        mOrigin = origin;
        mCallback = callback;
        // Only fine location is checked and requested.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog has only an OK button, which starts the same permission
            // request; the answer then comes through onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                alertDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.location_req_title)
                        .setMessage(R.string.location_req_msg)
                        .setPositiveButton("OK", (dialog, which) -> ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_CODE)).create();
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_CODE);
            }

        } else {
            // The false retain flag means the WebView does not remember the grant, so a later
            // request from the page comes back through this method.
            if (mCallback != null) {
                mCallback.invoke(origin, true, false);
            }
        }
    }

    /**
     * Answers the saved geolocation callback from the location request result; other request codes
     * only pass on to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {
            if (mCallback != null) {
                // grantResults is empty when the request is interrupted, and that case is treated
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCallback.invoke(mOrigin, true, false);
                } else {
                    Log.d("In Else", "onRequestPermissionsResult");
                    mCallback.invoke(mOrigin, false, false);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Passes results to the Facebook callback manager first, then handles the file chooser result
     * for whichever upload callback is pending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code, so Facebook login results are delivered whatever else this
        // method does.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending upload callback, the chooser result has nowhere to go.
            if (null == uploadMessage && null == uploadMessageAboveL)
                return;
            // Null when the chooser was cancelled or returned no intent; only the single-URI
            // callback uses this value.
            Uri result = data == null || resultCode !=
                    RESULT_OK ? null : data.getData();
            // The multi-file callback takes priority when both callbacks are set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * On cancel or missing data, null is passed, which the WebView treats as no selection.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent resultIntent) {
        // Converts a chooser result into the URI array the page callback expects.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (resultIntent != null) {
                String dataString = resultIntent.getDataString();
                // The clip data holds the items of a multiple selection.
                ClipData clipData = resultIntent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data URI on the intent makes the result that one URI, replacing any array
                // built from the clip data.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Opens a chooser whose result comes back to onActivityResult under the file chooser request
     * code.
     */
    public void openImageChooserActivity() {
        try {
            String[] mimeTypes = {"image/*", "application/pdf"};
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*|application/pdf");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The extra MIME list limits the choice to images and PDF files.
                i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            startActivityForResult(Intent.createChooser(i, "Dateiauswahl"), MainActivity.FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Shows the progress bar, logs out of Facebook so each call starts a fresh login, stores the
     * return URL, and requests email and public profile read permissions.
     */
    public void signInWithFB(String returnUrl) {
        try {
            if (!isFinishing() && progressBar!=null) { progressBar.setVisibility(View.VISIBLE); }
            // Logging out before logging in keeps an earlier session from being reused.
            LoginManager.getInstance().logOut();
            this.returnUrl = returnUrl;
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(EMAIL, PUBLIC_PROFILE));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    public void sendDeviceToken() {
        try {
            // Reads the stored push token and access token; when a key is missing, the placeholder
            // default string is sent instead.
            String token = PreferenceManager.getDefaultSharedPreferences(MyKfcApplication.context).getString("GCM_TOKEN", "defaultStringIfNothingFound");
            String access_token = PreferenceManager.getDefaultSharedPreferences(MyKfcApplication.context).getString("ACCESS_TOKEN", "defaultStringIfNothingFound");
            String deviceId = AppDataManager.getInstance(MainActivity.this).getPunchDeviceId();
            // The Retrofit call is queued and runs in the background; its response or failure is
            // only logged.
            AppDataManager.getInstance(MainActivity.this).getKFCService().updateDeviceToken("", token, deviceId, access_token).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    Log.d(TAG, response.toString());
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    Log.d(TAG, t.toString());
                }
            });
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Builds the Google client once, signs out so the account picker is shown again, and then
     * launches sign-in through the activity result registry.
     */
    public void signInWithGoogle(String returnUrl) {
        try {
            // The ID token is requested for the web client id so the site receives a token it can
            // verify.
            if (mGoogleSignInClient == null) {
                mGoogleSignInClient = GoogleSignIn.getClient(
                        this,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(getString(R.string.web_client_id))
                                .requestProfile()
                                .requestEmail()
                                .build());
            }
            // Sign-in starts only after sign-out completes, whether or not the sign-out succeeded.
            mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    // This register call uses a fixed key and a registration not tied to a
                    // lifecycle, so it may be made from this callback after onCreate.
                    getActivityResultRegistry().register("kfc.vietnam", new ActivityResultContracts.StartActivityForResult(), result -> {
                                GoogleSignIn.getSignedInAccountFromIntent(result.getData()).addOnCompleteListener(task1 -> {
                                    try {
                                        // getResult throws ApiException when sign-in failed or was
                                        // cancelled, and such failures are only logged.
                                        GoogleSignInAccount account = task1.getResult(ApiException.class);
                                        if (account != null) {
                                            String id = account.getId();
                                            String token = account.getIdToken();
                                            String email = account.getEmail();
                                            String first_name = account.getGivenName();
                                            String last_name = account.getFamilyName();
                                            // The account fields and return URL are packed into
                                            // the body that is posted to the site's Google login
                                            // endpoint inside the WebView, so the page handles the
                                            // rest of the sign-in.
                                            UserData userData = new UserData(token, id, email, first_name, last_name, returnUrl);
                                            String details = userData.getDetails();
                                            Log.d(TAG, details);
                                            if (view != null) {
                                                Log.d(TAG, "google login API: https://foodorder.example/api/appgooglelogin");
                                                // getBytes uses the platform default charset for the
                                                // request body.
                                                view.postUrl("https://foodorder.example/api/appgooglelogin", details.getBytes());
                                            }
                                        }
                                    } catch (ApiException e) {
                                        Log.w(TAG, "Google sign in failed", e);
                                    }
                                });
                            })
                            .launch(signInIntent);
                }
            });

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * On Facebook login success, asks the Graph API for the user's profile fields and posts them
     * with the token to the site's Facebook login endpoint inside the WebView.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        try {
            Log.d(TAG, "fb login success");
            // The token is read here, outside the Graph callback, and is sent together with the
            // fields returned by the request.
            final String token = loginResult.getAccessToken().getToken();
            final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                // Get facebook data from login
                String id = Utility.getValueForKey(object, "id");
                String email = Utility.getValueForKey(object, "email");
                String first_name = Utility.getValueForKey(object, "first_name");
                String last_name = Utility.getValueForKey(object, "last_name");
                UserData userData = new UserData(token, id, email, first_name, last_name, returnUrl);
                String details = userData.getDetails();
                Log.d(TAG, details);
                if (view != null) {
                    Log.d(TAG, "fb login API: https://foodorder.example/api/appfacebooklogin");
                    view.postUrl("https://foodorder.example/api/appfacebooklogin", details.getBytes());
                }
            });
            Bundle parameters = new Bundle();
            // Only the fields listed here are requested, so only these can appear in the response
            // object.
            parameters.putString("fields", "id, name, email, first_name, last_name");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            Log.d(TAG, "fb login exception: " + e.toString());
        }
    }

    /**
     * Does nothing for a null or empty URL; otherwise clears the force-update flag before opening
     * the update link.
     */
    @Override
    public void onUpdate(String url) {
        if (Utility.isNotNullOrEmpty(url)) {
            // Clearing the flag first lets onNewIntent handle links again after the user leaves
            // for the update.
            AppDataManager.getInstance(MainActivity.this).setForceUpdateNeeded(false);
            try {
                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openLinkIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "No activity found to handle this link.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dismisses the update dialog only while it is showing and the activity is not finishing.
     * Also serves a cancelled Facebook login, so the progress bar is hidden too.
     */
    @Override
    public void onCancel() {
        pageLoaded();
        try {
            if (!isFinishing() && updateDialog!=null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onError(FacebookException e) {
        Log.d(TAG, "fb login exception: " + e.toString());
        // Hides the progress bar that signInWithFB showed, since no page load will follow a failed
        // login.
        pageLoaded();
    }
}
