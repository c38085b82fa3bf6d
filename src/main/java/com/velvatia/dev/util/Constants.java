/*
 * Central string constants; the URL ones are fixed when the class first loads, by appending paths
 * to BASE_URL.
 */
package com.velvatia.dev.util;

public class Constants {
    // The JVM system property kfc.baseUrl points the site's API elsewhere; the tests point it at
    // this machine.
    public static final String BASE_URL = System.getProperty("kfc.baseUrl", "https://app.example/");
    /**
     * CustomWebViewClient matches links containing this text and rewrites them to https.
     */
    public static final String APP_SCHEME = "kfc-vn://";
    public static final String LANDING_URL = BASE_URL + "mobileapp";
    public static final String APP_DEVICE_TOKEN_URL = BASE_URL + "api/AppDeviceToken";
    public static final String FB_LOGIN_URL = BASE_URL + "api/appfacebooklogin";
    public static final String GOOGLE_LOGIN_URL = BASE_URL + "api/appgooglelogin";

    /**
     * The plain values from here on do not depend on BASE_URL.
     */
    public static final String CONFIG_VERSION = "1.0.0";
    public static final String MENU = "menu";
    public static final String ACCOUNT = "my-account";
    public static final String FindAKFCUrl = "he-thong-nha-hang-kfc";
    public static final String DEALS = "ofertas";

    public static final String FCM_IMAGE_URL = "img_url";
    public static final String FCM_RETURN_URL = "returnURL";
    public static final String FCM_TITLE = "title";
    public static final String FCM_BODY = "body";
    public static final String Subtitle = "subtitle";
}
