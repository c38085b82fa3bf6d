/*
 * Starts Firebase, registers Braze's activity lifecycle listener, and asks for the current FCM
 * registration token asynchronously. When the token arrives it is stored under "GCM_TOKEN" in the
 * default shared preferences and registered with Braze for push.
 */
package com.velvatia.dev;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyKfcApplication extends Application {

    private static final String TAG = "MyKfcApplication";
    /**
     * Assigned only inside the token callback, so it stays null until a token fetch succeeds.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase is initialized before FirebaseMessaging.getInstance is called below.
        FirebaseApp.initializeApp(this);

        registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener(true, true));

        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d(TAG, "FCM registration token received");

                        context = getApplicationContext();
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        preferences.edit().putString("GCM_TOKEN", token).apply();
                        Braze.getInstance(this).registerAppboyPushMessages(token);
                    });
        } catch (Exception ex) {
            // Only exceptions thrown while starting the request land here; failures reported by
            // the task itself are logged inside the listener.
            Log.d(TAG, "Firebase ex-- " + ex.toString());
        }
    }
}
