/*
 * Robolectric tests that call WebAppInterface methods the way page script would, then check the
 * side effects: the Braze user id, the rating and update dialogs, vibration, external links,
 * Firebase Analytics purchase events and the social sign-in posts. Each test starts a fresh
 * MainActivity, takes its bridge, and clears already started activities, so the next captured
 * intent belongs to the test's own call.
 */
package com.velvatia.dev;

import static com.velvatia.dev.TestSupport.bridge;
import static com.velvatia.dev.TestSupport.idle;
import static com.velvatia.dev.TestSupport.startMain;
import static com.velvatia.dev.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braze.Braze;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvatia.dev.util.AppDataManager;
import com.velvatia.dev.util.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** What the page asks of the object the WebView exposes as "Android". */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * The update button builds its link from getPackageName, so the id in this constant must be
     * the test application's package name.
     */
    private static final String STORE = "market://details?id=kfc.vietnam";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebAppInterface page;

    @Before
    public void launch() {
        activity = startMain(new Intent(app, MainActivity.class)).get();
        page = bridge(activity);
        // Intents from the launch itself are dropped, so getNextStartedActivity returns the one
        // the test's call produced.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Takes the next started intent, requires ACTION_VIEW and returns its data string.
     */
    private String nextStartedData() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    @Test
    public void userIdChangesTheBrazeUserUnlessEmpty() {
        // The empty id comes second to show that it is ignored rather than clearing the id set
        // before.
        page.userId("user-42");
        page.userId("");
        assertEquals("user-42", Braze.getInstance(app).getUserId());
    }

    @Test
    public void placeorderShowsTheRatingDialog() throws Exception {
        page.placeorder("order-1");
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        assertEquals(STORE, nextStartedData());
        // Sleeping just over a second of real time, then running pending work, lets the dialog's
        // delayed dismiss fire.
        Thread.sleep(1100);
        idle();
        assertFalse(rating.isShowing());

        // A second order shows a new dialog, because the first one closed without the never flag.
        page.placeorder("order-2");
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.dialog_rating_feedback)).setText("More sauce");
        form.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        // Submitting reaches the form listener, which is expected to toast this text.
        assertEquals("Feedback submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void neverStopsTheRatingDialog() {
        page.placeorder("order-1");
        Dialog rating = ShadowDialog.getLatestDialog();
        // The negative button stores show_never in the RatingDialog preferences; mode 0 is
        // MODE_PRIVATE.
        rating.findViewById(R.id.dialog_rating_button_negative).performClick();
        assertTrue(app.getSharedPreferences("RatingDialog", 0).getBoolean("show_never", false));
        page.placeorder("order-2");
        // No new dialog is built: the latest dialog is still the closed first one.
        assertSame(rating, ShadowDialog.getLatestDialog());
        assertFalse(rating.isShowing());
    }

    @Test
    public void addToCartVibrates200Ms() {
        page.addToCart("zinger");
        // getMilliseconds reports the duration of the last vibrate call.
        assertEquals(200, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void updateAppForcesTheUpdateDialog() {
        page.updateApp("A new version is available");
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // Not cancelable, so back or a tap outside cannot dismiss it; only its buttons act.
        assertFalse(shadowOf(update).isCancelable());
        assertEquals("A new version is available", ((TextView) update.findViewById(R.id.update_message)).getText().toString());
        // Showing the dialog also sets the force-update flag, which MainActivityTest shows blocks
        // shortcut and link navigation.
        assertTrue(AppDataManager.getInstance(app).isForceUpdateNeeded());

        // Update opens the store link and clears the flag, but the dialog stays up until cancel is
        // tapped.
        update.findViewById(R.id.update_button).performClick();
        assertEquals(STORE, nextStartedData());
        assertFalse(AppDataManager.getInstance(app).isForceUpdateNeeded());
        update.findViewById(R.id.update_cancel).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void openExternalLinkViewsTheLinkOrToasts() {
        // "undefined" and empty text are ignored, so only the third call starts an activity, and
        // the null check confirms nothing else was queued.
        page.openExternalLink("undefined");
        page.openExternalLink("");
        page.openExternalLink("https://zalo.me/kfcvietnam");
        assertEquals("https://zalo.me/kfcvietnam", nextStartedData());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities(true) makes starting an unresolvable intent throw
        // ActivityNotFoundException, which is what leads to the toast.
        shadowOf(app).checkActivities(true);
        page.openExternalLink("zalo://kfcvietnam");
        assertEquals("No activity found to handle this link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logPurchaseLogsAPurchaseEvent() {
        // Purchases logged earlier are counted first, so the test checks that exactly one new
        // event was added.
        List<Bundle> purchases = FirebaseAnalytics.getInstance(app).getLoggedEvents(FirebaseAnalytics.Event.PURCHASE);
        // Shipping and value arrive as strings and tax as a number, exercising both forms. The two
        // invalid inputs that follow must log nothing.
        page.logPurchase("{\"affiliation\":\"KFC Online\",\"coupon\":\"KFC50\",\"currency\":\"VND\",\"shipping\":\"15000\","
                + "\"tax\":8000.5,\"transactionId\":\"T-1001\",\"value\":\"215000\",\"items\":["
                + "{\"itemId\":\"101\",\"categoryId\":\"ga-ran\",\"name\":{\"value\":\"Ga Ran\"}},"
                + "{\"itemId\":\"202\",\"categoryId\":\"burger\",\"name\":{\"value\":\"Zinger\"}}]}");
        page.logPurchase("undefined");
        page.logPurchase("");
        List<Bundle> after = FirebaseAnalytics.getInstance(app).getLoggedEvents(FirebaseAnalytics.Event.PURCHASE);
        assertEquals(purchases.size() + 1, after.size());

        Bundle event = after.get(after.size() - 1);
        assertEquals("KFC Online", event.getString(FirebaseAnalytics.Param.AFFILIATION));
        assertEquals("KFC50", event.getString(FirebaseAnalytics.Param.COUPON));
        assertEquals("VND", event.getString(FirebaseAnalytics.Param.CURRENCY));
        // A delta of 0 demands exact doubles. That holds here because 15000, 8000.5 and 215000 are
        // all exactly representable.
        assertEquals(15000, event.getDouble(FirebaseAnalytics.Param.SHIPPING), 0);
        assertEquals(8000.5, event.getDouble(FirebaseAnalytics.Param.TAX), 0);
        assertEquals("T-1001", event.getString(FirebaseAnalytics.Param.TRANSACTION_ID));
        assertEquals(215000, event.getDouble(FirebaseAnalytics.Param.VALUE), 0);
        // Items become a Parcelable array of Bundles in JSON order, with the nested name object
        // flattened to its value.
        Parcelable[] items = event.getParcelableArray(FirebaseAnalytics.Param.ITEMS);
        assertEquals(2, items.length);
        Bundle second = (Bundle) items[1];
        assertEquals("202", second.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("burger", second.getString(FirebaseAnalytics.Param.ITEM_CATEGORY));
        assertEquals("Zinger", second.getString(FirebaseAnalytics.Param.ITEM_NAME));
    }

    @Test
    public void signInWithFacebookPostsTheProfileOrLogsTheError() {
        // The login activity is started for a result. receiveResult feeds a fake success, carrying
        // a token and profile JSON, back into onActivityResult.
        page.signInWithFB("menu");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_PROFILE, "{\"id\":\"10\",\"name\":\"An Nguyen\",\"email\":\"an@example.com\","
                        + "\"first_name\":\"An\",\"last_name\":\"Nguyen\"}"));
        idle();
        // The profile is posted into the WebView as form data to the Facebook login endpoint, with
        // the return URL from the page call last.
        assertEquals("https://foodorder.example/api/appfacebooklogin", web(activity).postedUrl);
        assertEquals("AuthToken=fb-token&Id=10&Email=an@example.com&FirstName=An&LastName=Nguyen&ReturnUrl=menu",
                web(activity).postedData);

        // The second login returns an error extra instead, which is only logged under the
        // MainActivity tag.
        page.signInWithFB("menu");
        login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "login refused"));
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(item -> item.msg.startsWith("fb login exception") && item.msg.contains("login refused")));
    }

    @Test
    public void signInWithGooglePostsTheChosenAccount() {
        page.signInWithGoogle("ofertas");
        // The sign-in chooser is expected to start only after queued work runs, hence idle()
        // before reading it.
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, chooser.intent.getAction());
        // The fake account's id, id token, email and names map to Id, AuthToken, Email, FirstName
        // and LastName in the posted form.
        GoogleSignInAccount account = new GoogleSignInAccount("g-7", "id-token", "binh@example.com", "Binh", "Tran");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        idle();
        assertEquals("https://foodorder.example/api/appgooglelogin", web(activity).postedUrl);
        assertEquals("AuthToken=id-token&Id=g-7&Email=binh@example.com&FirstName=Binh&LastName=Tran&ReturnUrl=ofertas",
                web(activity).postedData);
    }
}
