// Stand-in for Braze's push handling (its servers can't be had here): claims only the messages
// whose data marks them as Braze's ("_ab" = "true"); every other message is declined.
package com.braze.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class BrazeFirebaseMessagingService {

    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Only reports the check; Braze's handler would also show the push itself.
        return data != null && "true".equals(data.get("_ab"));
    }
}
