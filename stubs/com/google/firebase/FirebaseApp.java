// Stand-in for Firebase's FirebaseApp (no Google Play services here): initializeApp makes the
// default app once and hands it back.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    /**
     * The context is ignored, while Firebase reads its options from it.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
