/*
 * Gson payload describing this device: the constructor fixes the platform and version fields to
 * "android" and "1.0.0", and only the return URL and device id vary.
 */
package com.velvatia.dev.models;

import com.google.gson.annotations.SerializedName;

public class DeviceData {

    @SerializedName("device")
    public final String device;
    @SerializedName("currentVersion")
    public final String currentVersion;

    @SerializedName("returnUrl")
    public final String returnUrl;

    @SerializedName("deviceId")
    public final String deviceId;

    public DeviceData(String returnUrl, String deviceId) {
        this.device = "android";
        this.currentVersion = "1.0.0";
        this.returnUrl = returnUrl;
        this.deviceId = deviceId;
    }
}
