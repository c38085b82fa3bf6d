/*
 * Bridges JavaScript in the MainActivity WebView to native code. Page script calls each
 * @JavascriptInterface method on a WebView background thread, so any work that touches the
 * activity is posted with runOnUiThread. Inputs arrive as strings, and most methods drop null,
 * empty and the literal text "undefined". Exceptions are logged and swallowed, so a bad call never
 * propagates back to the page. The calls cover the Braze user id, storing a device token, UI cues
 * after cart and order actions, update and external-link prompts, social sign-in, and Firebase
 * purchase logging.
 */
package com.velvatia.dev.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.braze.Braze;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.velvatia.dev.MainActivity;
import com.velvatia.dev.models.Item;
import com.velvatia.dev.models.PurchaseData;

import java.util.List;

public class WebAppInterface {
    private static final String TAG = WebAppInterface.class.getSimpleName();
    final MainActivity mActivity;

    /**
     * The cast fails at construction if the Activity is not a MainActivity.
     */
    public WebAppInterface(Activity mActivity) {
        this.mActivity = (MainActivity)mActivity;
    }


    @JavascriptInterface
    public void userId(String userId) {
        Log.d(TAG, "userId-   "+ userId);

        try {
            if (mActivity != null) {
                if (Utility.isNotNullOrEmpty(userId)) {
                    // Braze Id
                    Braze braze = Braze.getInstance(mActivity);
                    // Switches the Braze user to the page-supplied id; empty ids are ignored, so
                    // the current Braze user stays.
                    braze.changeUser(userId);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @JavascriptInterface
    public void deviceToken(String deviceToken) {
        Log.d(TAG, "PageType-   ");
        try {
            if (mActivity != null) {
                if (Utility.isNotNullOrEmpty(deviceToken)) {
                    // Stored under ACCESS_TOKEN in the default preferences before sendDeviceToken
                    // is posted; apply updates the in-memory value at once, so a later read on the
                    // UI thread sees the new token.
                    PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("ACCESS_TOKEN", deviceToken).apply();
                    mActivity.runOnUiThread(mActivity::sendDeviceToken);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @JavascriptInterface
    public void placeorder(String name) {
        Log.d(TAG, "placeorder-   "+ name);
        if (mActivity != null) {
            // The argument is only logged; every call posts ratingDialog.
            mActivity.runOnUiThread(mActivity::ratingDialog);
        }
    }

    @JavascriptInterface
    public void addToCart(String name) {
        Log.d(TAG, "addToCart-   "+ name);
        if (mActivity != null) {
            mActivity.runOnUiThread(mActivity::onVibrate);
        }
    }

    @JavascriptInterface
    public void updateApp(String name) {
        Log.d(TAG, "updateApp-   "+ name);
        if (mActivity != null) {
            // Unlike the link methods, name is passed on without any null, empty or "undefined"
            // check.
            mActivity.runOnUiThread(() -> mActivity.showUpdatePopup(name));
        }
    }

    @JavascriptInterface
    public void openExternalLink(String externalLink) {
        Log.d(TAG, "openExternalLink-   "+ externalLink);
        if (mActivity != null && Utility.isNotNullOrEmpty(externalLink) && !externalLink.equals("undefined")) {
            mActivity.runOnUiThread(() -> mActivity.openExternalURL(externalLink));
        }
    }

    @JavascriptInterface
    public void logPurchase(String dataPurchase) {
        Log.d(TAG, "logPurchase-   "+ dataPurchase);
        try {
            if (Utility.isNotNullOrEmpty(dataPurchase) && !dataPurchase.equals("undefined")) {
                Gson gson = new Gson();
                // Gson maps the JSON onto PurchaseData; malformed JSON throws, lands in the catch
                // below, and no event is logged.
                PurchaseData purchaseData = gson.fromJson(dataPurchase, PurchaseData.class);

                // Firebase purchase event
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.AFFILIATION,purchaseData.getAffiliation());
                bundle.putString(FirebaseAnalytics.Param.COUPON,purchaseData.getCoupon());
                bundle.putString(FirebaseAnalytics.Param.CURRENCY,purchaseData.getCurrency());
                bundle.putDouble( FirebaseAnalytics.Param.SHIPPING, purchaseData.getShipping());
                bundle.putDouble( FirebaseAnalytics.Param.TAX, purchaseData.getTax());
                bundle.putString( FirebaseAnalytics.Param.TRANSACTION_ID, purchaseData.getTransactionId());
                bundle.putDouble( FirebaseAnalytics.Param.VALUE, purchaseData.getValue());

                // Each item becomes its own Bundle in a Parcelable array under ITEMS, e.g. two
                // items give an array of length 2; a null or empty list leaves ITEMS out entirely.
                List<Item> items = purchaseData.getItems();
                if (items != null && items.size() > 0) {
                    Parcelable[] paramItems = new Parcelable[items.size()];

                    for (int i = 0; i < items.size(); i++) {
                        Bundle param = new Bundle();
                        Item item = items.get(i);
                        param.putString(FirebaseAnalytics.Param.ITEM_ID, item.getItemId());
                        param.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item.getCategoryId());
                        // A missing name object gives a null ITEM_NAME instead of throwing.
                        param.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getName() != null ? item.getName().getValue() : null);
                        paramItems[i] = param;
                    }
                    bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, paramItems);
                }
                // The event is logged only after the whole bundle is built, so a failure in any
                // field skips it.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @JavascriptInterface
    public void signInWithFB(String fbLoginModel) {
        Log.d(TAG, "signInWithFB-   ");
        if (mActivity != null && Utility.isNotNullOrEmpty(fbLoginModel) && !fbLoginModel.equals("undefined")) {
            // The raw login string goes to MainActivity on the UI thread; its contents are not
            // inspected here.
            mActivity.runOnUiThread(() -> mActivity.signInWithFB(fbLoginModel));
        }
    }
    @JavascriptInterface
    public void signInWithGoogle(String googleLoginModel) {
        Log.d(TAG, "signInWithGoogle-   ");
        if (mActivity != null && Utility.isNotNullOrEmpty(googleLoginModel) && !googleLoginModel.equals("undefined")) {
            mActivity.runOnUiThread(() -> mActivity.signInWithGoogle(googleLoginModel));
        }
    }
}
