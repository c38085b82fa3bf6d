/*
 * Drives the app's messaging service directly. Each case feeds onMessageReceived a data map, an
 * optional notification block or both, then reads back what Robolectric's NotificationManager
 * shadow recorded. The cases pin these rules: a Braze-marked message shows nothing, and neither
 * does one lacking a title or a body. Data fields win over the block, returnURL rides on the tap
 * intent, and either image source is downloaded over HTTP.
 */
package com.velvatia.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.velvatia.dev.service.KfcFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The manifest's messaging service turns messages into notifications and keeps new tokens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setupService also runs the service's onCreate; JUnit builds a fresh test instance, and so a
     * fresh service, for every test method.
     */
    private final KfcFirebaseMessagingService service = Robolectric.setupService(KfcFirebaseMessagingService.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Cancels first so the shadow's list holds only this message's notification; null means the
     * message showed nothing.
     */
    private Notification receive(Map<String, String> data, RemoteMessage.Notification notification) {
        notifications.cancelAll();
        service.onMessageReceived(new RemoteMessage(data, notification));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static String text(Notification notification, String key) {
        // A missing extra makes getCharSequence return null, so the test fails with a
        // NullPointerException here rather than an assertion.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void messageBecomesANotificationThatOpensItsReturnUrl() {
        // The data carries the text under payload and no title, yet the notification still gets
        // the fixed title checked below.
        Notification shown = receive(Map.of("payload", "Combo 99k today", "returnURL", "ofertas"), null);
        assertEquals("KFC Vietnam", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Combo 99k today", text(shown, Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ofertas", open.getStringExtra("returnURL"));

        // The token is checked through the default shared preferences, under the GCM_TOKEN key.
        service.onNewToken("new-token");
        assertEquals("new-token", PreferenceManager.getDefaultSharedPreferences(app).getString("GCM_TOKEN", null));
    }

    @Test
    public void payloadRules() {
        // The Braze stub claims any message with _ab set to true, so this one shows nothing
        // despite its title and body.
        assertNull(receive(Map.of("_ab", "true", "title", "Braze", "body", "Braze's own"), null));
        assertNull(receive(Map.of("title", "No body"), null));

        RemoteMessage.Notification block = new RemoteMessage.Notification("Block title", "Block body", null);
        Notification fromBlock = receive(Map.of(), block);
        assertEquals("Block title", text(fromBlock, Notification.EXTRA_TITLE));
        // With no returnURL in the data the extra is an empty string, not missing.
        assertEquals("", shadowOf(fromBlock.contentIntent).getSavedIntent().getStringExtra("returnURL"));
        assertNull(receive(Map.of(), new RemoteMessage.Notification("Title only", null, null)));

        // Both sources are present, and the data map's title and body are used, not the block's.
        Notification fromData = receive(Map.of("title", "Data title", "body", "Data body"), block);
        assertEquals("Data title", text(fromData, Notification.EXTRA_TITLE));
        assertEquals("Data body", text(fromData, Notification.EXTRA_TEXT));
    }

    @Test
    public void imageIsFetchedFromImgUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Real PNG bytes, so the downloaded body decodes into a bitmap.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (MockWebServer images = new MockWebServer()) {
            images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            // Responses are served in order: the PNG to the img_url fetch, the 404 to the block's
            // image.
            images.enqueue(new MockResponse().setResponseCode(404));
            images.start();
            String url = images.url("/banner.png").toString();
            Notification shown = receive(Map.of("title", "Deal", "body", "Half price", "img_url", url), null);
            assertEquals("/banner.png", images.takeRequest().getPath());
            assertNotNull(shown.getLargeIcon());

            // The notification block's image is fetched too; a failed fetch leaves the picture out.
            RemoteMessage.Notification block = new RemoteMessage.Notification("Deal", "Half price", Uri.parse(url));
            // The 404 still yields a notification, only without a large icon; the count of two
            // shows the block's URI was requested.
            assertNull(receive(Map.of(), block).getLargeIcon());
            assertEquals(2, images.getRequestCount());
        }
    }
}
