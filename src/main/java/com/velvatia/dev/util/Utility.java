/*
 * Small static helpers for the app version, empty-string checks and failure-tolerant parsing of
 * numbers and JSON fields.
 */
package com.velvatia.dev.util;

import android.util.Log;

import com.velvatia.dev.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static boolean isNotNullOrEmpty(String val) {
        if (val == null) {
            return false;
        }
        return !val.isEmpty();
    }

    /**
     * Null, empty or unparsable text gives 0: "abc" and "1,5" give 0.0, while " 1.5" gives 1.5
     * because parseDouble trims whitespace.
     */
    public static double getDoubleFromString(String val) {
        if (!isNotNullOrEmpty(val)) return 0;
        double result = 0;
        try {
            result = Double.parseDouble(val);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return result;
    }

    /**
     * Returns null when responseObj is null or the key is missing; non-string values come back as
     * text, e.g. 5 becomes "5".
     */
    public static String getValueForKey(JSONObject responseObj, String key) {
        String val = null;
        if (responseObj != null) {
            try {
                val = responseObj.getString(key);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }
        return val;
    }
}
