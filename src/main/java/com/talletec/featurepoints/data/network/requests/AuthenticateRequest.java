/*
 * Normalises device and app details for authentication into fields that Gson can serialize: most
 * strings are trimmed, and a null becomes an empty string. Only istablet and api_key carry custom
 * JSON names; every other field serializes under its Java name.
 */
package com.talletec.featurepoints.data.network.requests;

import com.google.gson.annotations.SerializedName;
import com.talletec.featurepoints.data.models.Account;

public class AuthenticateRequest {
    public String mac;
    public String advertisingIdentifier;
    public String isAdvertisingEnabled;
    public String sdkVersion;
    public String serverVersion;
    public String appVersion;
    public String audid;
    public String deviceVersion;
    public String deviceId;
    public String deviceType;
    public String serialNumber;
    public String appKey;
    public String s1;
    public String s2;
    public String s3;
    public String s4;
    public String model;

    @SerializedName("istablet")
    public String isTablet;
    public String teleID;
    public String al;
    @SerializedName("api_key")
    public String apiKey;
    /**
     * The constructor does not set isVPN, apiKey or account, so they stay 0, null and null until
     * assigned directly.
     */
    public int isVPN;
    public Account account;

    /**
     * serverVersion, appVersion, appKey, teleID and acceptLanguage are trimmed without a null
     * check, so passing null for any of them throws NullPointerException.
     */
    public AuthenticateRequest(String action, String mac, String advertisingIdentifier, String isAdvertisingEnabled, String sdkVersion, String serverVersion, String osType, String appVersion, String audid, String deviceVersion, String deviceId, String deviceType, String redirect, String serialNumber, String appKey, String encodedPart1, String encodedPart2, String encodedPart3, String encodedPart4, String model, String isTablet, String teleID, String acceptLanguage) {
        this.mac = mac != null ? mac.trim() : "";
        this.advertisingIdentifier = advertisingIdentifier != null ? advertisingIdentifier.trim() : "";
        // isAdvertisingEnabled and isTablet are stored as given, so they may be null or carry
        // surrounding spaces.
        this.isAdvertisingEnabled = isAdvertisingEnabled;
        this.sdkVersion = sdkVersion != null ? sdkVersion.trim() : "";
        this.serverVersion = serverVersion.trim();
        this.appVersion = appVersion.trim();
        this.audid = audid != null ? audid.trim() : "";
        this.deviceVersion = deviceVersion != null ? deviceVersion.trim() : "";
        this.deviceId = deviceId != null ? deviceId.trim() : "";
        this.deviceType = deviceType != null ? deviceType.trim() : "";
        this.serialNumber = serialNumber != null ? serialNumber.trim() : "";
        this.appKey = appKey.trim();
        // After trimming, every newline is removed, including interior ones: " ab\ncd\n " trims to
        // "ab\ncd" and becomes "abcd".
        this.s1 = encodedPart1 != null ? encodedPart1.trim().replaceAll("\\n", "") : "";
        this.s2 = encodedPart2 != null ? encodedPart2.trim().replaceAll("\\n", "") : "";
        this.s3 = encodedPart3 != null ? encodedPart3.trim().replaceAll("\\n", "") : "";
        this.s4 = encodedPart4 != null ? encodedPart4.trim().replaceAll("\\n", "") : "";
        this.model = model != null ? model.trim() : "";
        this.isTablet = isTablet;
        this.teleID = teleID.trim();
        this.al = acceptLanguage.trim();
    }
}
