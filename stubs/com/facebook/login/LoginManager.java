// Stand-in for Facebook Login's LoginManager (no Facebook project here): logging in starts the
// login screen for a result; the result it hands back carries an access token and the profile
// JSON, or an error, or nothing when cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_ERROR = "error";
    public static final int LOGIN_REQUEST_CODE = 0xFB;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // Reads plain intent extras, not the SDK's login result: an error extra beats everything,
        // and a missing token counts as a cancel.
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onCancel();
            } else {
                try {
                    String profile = data.getStringExtra(EXTRA_PROFILE);
                    JSONObject me = new JSONObject(profile == null ? "{}" : profile);
                    callback.onSuccess(new LoginResult(new AccessToken(token, me)));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.toString()));
                }
            }
        });
    }

    /** No session outlives a login here, so there is nothing to forget. */
    public void logOut() {
    }

    /**
     * Only starts an intent with ACTION_LOGIN for a result; the SDK opens its own login activity
     * or a browser tab instead.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
