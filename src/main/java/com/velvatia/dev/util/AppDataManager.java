/*
 * Holds one process-wide instance that, on first request, works out two device identifiers, gets
 * the vibrator service and builds the Retrofit service for BASE_URL; every later caller gets the
 * same objects. The second identifier is made once and saved to a file in the app's files
 * directory, so later runs read it back instead of deriving it again. Derivation falls from the
 * telephony device id to ANDROID_ID, then to Build.SERIAL, then to a random number, each step
 * taken only when the one before yields nothing usable. Two flags sit beside them: a per-instance
 * force-update flag and a static network flag that starts true.
 */
package com.velvatia.dev.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.velvatia.dev.service.KFCService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.UUID;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppDataManager {

    private static final String INSTALLATION = "KFCVietnamAndroidApp";
    public static final String FIXED_ANDROID_ID = "9774d56d672e568c";

    /**
     * Created lazily under the class lock in initialize; the Context from the first call is the
     * only one ever used, and it is not kept after construction.
     */
    private static AppDataManager uniqueInstance;
    private final String deviceId;
    private final String punchAppDeviceID;
    private final Vibrator vibrator;
    private final KFCService kfcService;
    private static boolean networkAvailable = true;

    private boolean isForceUpdateNeeded = false;

    private AppDataManager(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        deviceId = getDeviceId(context);
        punchAppDeviceID = getPunchAppDeviceID(context);

        // Retrofit requires the base URL to end with a slash, so BASE_URL must keep its trailing
        // one or build() throws.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        kfcService = retrofit.create(KFCService.class);
    }

    /**
     * Every getInstance call takes this synchronized check, so the first caller's Context wins and
     * later ones are ignored.
     */
    private static synchronized void initialize(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new AppDataManager(context);
        }
    }

    public static AppDataManager getInstance(Context context) {
        initialize(context);
        return uniqueInstance;
    }

    public boolean isForceUpdateNeeded() {
        return isForceUpdateNeeded;
    }

    public void setForceUpdateNeeded(boolean forceUpdateNeeded) {
        isForceUpdateNeeded = forceUpdateNeeded;
    }

    /**
     * Returns the raw ANDROID_ID, or null when anything in the lookup throws; unlike getAndroidId
     * it never substitutes another value.
     */
    private String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d("deviceId---", deviceId);
        } catch (Exception e) {
            Log.d("deviceId---", e.toString());
            deviceId = null;
        }
        return deviceId;
    }

    // Reads the stored installation id, or creates and stores one on first run
    private String getPunchAppDeviceID(Context context) {
        String punchDeviceId = "";
        try {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            if (!installation.exists()) {
                // The UUID's high 64 bits are the sign-extended hashCode of the device id and the
                // low 64 bits are that of the package name, e.g. hashes 1 and 2 give
                // 00000000-0000-0001-0000-000000000002; the same inputs always give the same id,
                // and the random fallback is the one input that differs on every call.
                UUID uuid = new UUID(
                        getDeviceUniqueId(context).hashCode(),
                        context.getApplicationContext().getPackageName().hashCode());
                punchDeviceId = uuid.toString();
                writeInstallationFile(installation, punchDeviceId);
            } else {
                punchDeviceId = readInstallationFile(installation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return punchDeviceId;
    }


    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read into one buffer sized from its length and decoded with the
        // platform default charset, the same one used to write it.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation, String punchDeviceId) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(punchDeviceId.getBytes());
        out.close();
    }

    private static String getDeviceUniqueId(Context context) {
        String deviceId;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The telephony id is tried only below Android 10 and only with READ_PHONE_STATE granted;
        // otherwise the code goes straight to the ANDROID_ID path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = tm.getDeviceId();
        } else {
            deviceId = null;
        }

        // An empty telephony id counts as missing, the same as null.
        if (deviceId != null && !deviceId.equals("")) {
            return deviceId;
        } else {
            return getAndroidId(context);
        }
    }


    private static String getAndroidId(Context context) {
        @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A match with FIXED_ANDROID_ID, ignoring case, is treated as no usable id, and the serial
        // chain is used instead.
        if (androidId.equalsIgnoreCase(FIXED_ANDROID_ID)) {
            return getSerialBuildId();
        } else {
            return androidId;
        }
    }

    private static String getSerialBuildId() {
        // Yields Build.SERIAL when it is non-empty, else a random signed long as text, which may
        // start with a minus sign.
        return !TextUtils.isEmpty(Build.SERIAL) ? Build.SERIAL : getRandomId();
    }

    private static String getRandomId() {
        return String.valueOf(new Random().nextLong());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPunchDeviceId() {
        return punchAppDeviceID;
    }

    public Vibrator getVibrator() {
        return vibrator;
    }

    public KFCService getKFCService() {
        return kfcService;
    }

    /**
     * Static, so it is shared without an instance and reads true until something sets it to false.
     */
    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static void setNetworkAvailable(boolean networkAvailable) {
        AppDataManager.networkAvailable = networkAvailable;
    }
}
