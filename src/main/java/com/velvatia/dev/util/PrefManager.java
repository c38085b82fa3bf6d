/*
 * Keeps two launch flags in a private SharedPreferences file; the setters write with apply and the
 * getters read with defaults.
 */
package com.velvatia.dev.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_WELCOME_SCREEN_VISITED = "IsWelcomeScreenVisited";
    private static final String PREF_NAME = "KFC-ES-Welcome";
    final int PRIVATE_MODE = Context.MODE_PRIVATE;
    final Context context;
    final SharedPreferences pref;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }


    public void setFirstTimeLaunch(boolean isFirstTime) {
        // apply updates memory at once and writes to disk in the background; the editor field is
        // replaced on every call.
        editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.apply();
    }

    public void setWelcomeScreenVisited(boolean isVisited) {
        editor = pref.edit();
        editor.putBoolean(IS_WELCOME_SCREEN_VISITED, isVisited);
        editor.apply();
    }

    public boolean isFirstTimeLaunch() {
        // With no stored value this reads true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public boolean isWelcomeScreenVisited() {
        return pref.getBoolean(IS_WELCOME_SCREEN_VISITED, false);
    }
}
