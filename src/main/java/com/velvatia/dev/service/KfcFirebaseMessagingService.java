/*
 * Receives FCM pushes and lets Braze handle its own messages. Every other message with a title and
 * a body becomes a local notification that opens MainActivity with the message's return URL.
 * Content comes from the data map when it has entries, otherwise from the notification payload. An
 * image URL, if present, is downloaded on the spot for the large icon and big-picture style. New
 * tokens overwrite the same "GCM_TOKEN" preference that MyKfcApplication writes.
 */
package com.velvatia.dev.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.velvatia.dev.MainActivity;
import com.velvatia.dev.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class KfcFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            // Braze returns true for messages it recognises as its own; only the rest fall through
            // to the handling below.
            final boolean handledByBraze = BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage);
            if (!handledByBraze) {
                Log.d(TAG, "onFirebaseMessageReceived: " + remoteMessage.toString());

                String title = null;
                String body = null;
                String imageUrl = null;
                String subtitle = null;
                String returnUrl = null;

                Map<String, String> data = remoteMessage.getData();
                RemoteMessage.Notification notification = remoteMessage.getNotification();

                // A non-empty data map wins, and any notification payload in the same message is
                // then ignored.
                if (data != null && data.size() > 0) {
                    imageUrl = data.get("img_url");
                    title = data.get("title");
                    subtitle = data.get("subtitle");
                    body = data.get("body");
                    returnUrl = data.get("returnURL");
                    if (body == null) {
                        body = data.get("payload");
                    }
                    // Only data messages get this fallback title; a notification-only message
                    // without a title is dropped by the check below.
                    if (title == null) {
                        title = "KFC Vietnam";
                    }
                } else if (notification != null) {
                    title = notification.getTitle();
                    body = notification.getBody();
                    Uri imageUrlURI = notification.getImageUrl();
                    if (imageUrlURI != null)
                        imageUrl = imageUrlURI.toString();
                }
                // Both title and body are required. For example, a data message with only img_url
                // gets the default title, but its body stays null, so nothing is shown.
                if (title != null && body != null) {
                    Bitmap largeIcon = null;
                    if (imageUrl != null && !imageUrl.equals("")) {
                        // The download runs on this thread and blocks it; a failed download gives
                        // null, and the notification is built without an image.
                        largeIcon = getBitmapFromUrl(imageUrl);
                    }
                    // An empty string replaces null, so MainActivity always receives the extra.
                    if (returnUrl == null) {
                        returnUrl = "";
                    }

                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("returnURL", returnUrl);

                    PendingIntent pendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A random request code keeps each PendingIntent separate, so
                        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's return
                        // URL. FLAG_IMMUTABLE is added only on API 23 and up.
                        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // On API 26 and up, the channel named by this resource must exist for the
                    // notification to appear.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id));
                    notificationBuilder.setSmallIcon(R.drawable.kfc_logo_white)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setContentTitle(title)
                            .setContentText(body);
                    if (subtitle != null)
                        notificationBuilder.setContentInfo(subtitle);
                    if (largeIcon != null)
                        notificationBuilder.setLargeIcon(largeIcon);

                    if (largeIcon != null) {
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.setSummaryText(body);
                        bigPictureStyle.bigPicture(largeIcon);
                        notificationBuilder.setStyle(bigPictureStyle);
                    }

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The fixed id 0 makes each new notification replace the previous one from
                    // this service instead of stacking.
                    notificationManager.notify(0, notificationBuilder.build());
                }
            }
        } catch (Exception ex) {
            // Any failure during parsing or building is only logged, so the message is dropped.
            Log.d(TAG, ex.toString());
        }
    }

    /**
     * Opens the URL through Firebase Performance instrumentation and decodes the response stream;
     * returns null on any exception or when the data is not a decodable image.
     */
    public Bitmap getBitmapFromUrl(String imageUrl) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            URL urlConnect = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlConnect.openConnection());
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);

        } catch (Exception ex) {
            Log.d(TAG, "Error in getting notification image: " + ex.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    Log.d(TAG, "Error in closing stream: " + ex.toString());
                }
            }
        }
        return bitmap;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The refreshed token is only stored locally; nothing here passes it to Braze or the
        // backend.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString("GCM_TOKEN", token).apply();
    }
}
