// Stand-in for the Facebook SDK's GraphRequest (Facebook's Graph API can't be had here): a "me"
// request answers the requested "fields" from the profile that came back with the login result,
// on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String TAG = "GraphRequest";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Makes no network call and returns no task, unlike the SDK, which queries the Graph API and
     * returns a GraphRequestAsyncTask; fields come from the login profile instead.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                for (String field : parameters.getString("fields", "").trim().split("\\s*,\\s*")) {
                    me.putOpt(field, accessToken.getProfile().opt(field));
                }
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
            callback.onCompleted(me, new GraphResponse());
        });
    }
}
