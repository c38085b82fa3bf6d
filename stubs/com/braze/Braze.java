// Stand-in for the Braze marketing SDK (its servers can't be had here): keeps the current user and
// the push token it is given.
package com.braze;

import android.content.Context;

public class Braze {

    private static Braze instance;
    private String userId;
    private String pushToken;

    /**
     * The context is ignored here; Braze's own getInstance configures itself from it.
     */
    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    public void changeUser(String userId) {
        this.userId = userId;
    }

    public void registerAppboyPushMessages(String token) {
        this.pushToken = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
