// Stand-in for Firebase Performance's FirebasePerfUrlConnection: no monitoring, the connection
// itself is handed back.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static Object instrument(URLConnection connection) {
        // The connection is not wrapped, so no network timings are taken.
        return connection;
    }
}
