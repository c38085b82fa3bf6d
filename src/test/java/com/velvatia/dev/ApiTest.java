/*
 * Robolectric tests of the app's backend calls. Each test runs against a MockWebServer on the
 * loopback address, using the same port as Constants.BASE_URL, so the app's own client reaches it
 * unchanged. Every test gets one empty 200 response queued before it runs and the server shut down
 * after. Assertions read the single recorded request. The installation-id test resets the
 * AppDataManager singleton through reflection to simulate restarts.
 */
package com.velvatia.dev;

import static com.velvatia.dev.TestSupport.bridge;
import static com.velvatia.dev.TestSupport.idle;
import static com.velvatia.dev.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velvatia.dev.models.UserData;
import com.velvatia.dev.util.AppDataManager;
import com.velvatia.dev.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Device token registration, saving app users and the installation id, against the site's API
 * answered on this machine by MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer api = new MockWebServer();

    @Before
    public void startApi() throws Exception {
        // Only the port is taken from BASE_URL; the server listens on 127.0.0.1. If that port is
        // busy, start throws and every test here fails.
        api.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(Constants.BASE_URL).port());
        // One response is queued per test, so a test that made a second request would find nothing
        // left to answer it.
        api.enqueue(new MockResponse());
    }

    @After
    public void stopApi() throws Exception {
        api.shutdown();
    }

    @Test
    public void deviceTokenRegistersTheDevice() throws Exception {
        // idle() runs before GCM_TOKEN is read, as in LaunchTest, so the token is already stored
        // and matches what the request carries.
        idle();
        String gcmToken = PreferenceManager.getDefaultSharedPreferences(app).getString("GCM_TOKEN", null);
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();
        bridge(activity).deviceToken("abc");

        // takeRequest waits at most five seconds for the app's request and returns null on
        // timeout.
        RecordedRequest request = api.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/api/AppDeviceToken", request.getPath());
        // The body is form-encoded in a fixed field order with an empty apn_token and the device
        // id from AppDataManager. The token passed to deviceToken goes last and is also saved as
        // ACCESS_TOKEN.
        assertEquals("apn_token=&gcm_token=" + gcmToken + "&UDID=" + AppDataManager.getInstance(app).getPunchDeviceId()
                + "&access_token=abc", request.getBody().readUtf8());
        assertEquals("abc", PreferenceManager.getDefaultSharedPreferences(app).getString("ACCESS_TOKEN", null));
    }

    @Test
    public void saveAppUserPostsTheUserJson() throws Exception {
        UserData user = new UserData("tok", "5", "an@example.com", "An", "Nguyen", "menu");
        // execute() runs the call on this thread, so the request is recorded before takeRequest is
        // reached.
        AppDataManager.getInstance(app).getKFCService().saveAppUser(user).execute();

        RecordedRequest request = api.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/saveappuser", request.getPath());
        // The expected JSON uses capitalised keys in the order AuthToken, Id, Email, FirstName,
        // LastName, ReturnUrl, matching the constructor arguments.
        assertEquals("{\"AuthToken\":\"tok\",\"Id\":\"5\",\"Email\":\"an@example.com\",\"FirstName\":\"An\","
                + "\"LastName\":\"Nguyen\",\"ReturnUrl\":\"menu\"}", request.getBody().readUtf8());
    }

    /** A fresh AppDataManager, as on the app's next start. */
    private AppDataManager restart() throws Exception {
        // Clearing the private static uniqueInstance makes getInstance build a new manager that
        // must read its id again. This depends on that exact field name.
        Field instance = AppDataManager.class.getDeclaredField("uniqueInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppDataManager.getInstance(app);
    }

    @Test
    public void punchDeviceIdIsWrittenOnceAndReadBack() throws Exception {
        // Fixing ANDROID_ID makes the derived id predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, TestSupport.ANDROID_ID);
        File installation = new File(app.getFilesDir(), "KFCVietnamAndroidApp");
        String first = restart().getPunchDeviceId();
        // With no stored file, the id is a UUID whose high bits are the ANDROID_ID string's
        // hashCode and whose low bits are the package name's hashCode. The same text is then
        // written to the file.
        assertEquals(new UUID(TestSupport.ANDROID_ID.hashCode(), app.getPackageName().hashCode()).toString(), first);
        assertEquals(first, new String(Files.readAllBytes(installation.toPath()), StandardCharsets.UTF_8));

        Files.write(installation.toPath(), "stored-id".getBytes(StandardCharsets.UTF_8));
        // Once the file exists, its content is returned as is, whatever it holds.
        assertEquals("stored-id", restart().getPunchDeviceId());

        // From Android 10 getDeviceId throws even with READ_PHONE_STATE granted.
        installation.delete();
        // The permission is granted, but the shadow telephony manager refuses phone-state reads,
        // so any device-id read fails.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // Despite the failed read, the id falls back to the same ANDROID_ID-based UUID as before,
        // and the file is written again.
        assertEquals(first, restart().getPunchDeviceId());
        assertTrue(installation.exists());
    }
}
