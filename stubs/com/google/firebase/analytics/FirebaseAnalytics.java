// Stand-in for Firebase Analytics (no Google Play services here): logEvent keeps the events it is
// given, so their effect can be seen.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private final Map<String, List<Bundle>> events = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Events are only kept in memory and never sent, and unlike Firebase, their names go
     * unchecked.
     */
    public void logEvent(String name, Bundle params) {
        events.computeIfAbsent(name, key -> new ArrayList<>()).add(params);
    }

    /** The parameters of each event logged under name, oldest first. */
    public List<Bundle> getLoggedEvents(String name) {
        // This method is an extra that Firebase lacks, and it returns a copy of the stored list.
        return new ArrayList<>(events.getOrDefault(name, new ArrayList<>()));
    }

    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String AFFILIATION = "affiliation";
        public static final String COUPON = "coupon";
        public static final String CURRENCY = "currency";
        public static final String SHIPPING = "shipping";
        public static final String TAX = "tax";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
        public static final String ITEMS = "items";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";
    }
}
