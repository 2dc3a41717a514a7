/*
 * Builds the flat string map of authentication fields, one entry per string argument under the
 * server's key names, plus a fixed osType. HashMap accepts null values, so any argument passed as
 * null stays in the map as a null entry rather than being dropped.
 */
package com.talletec.featurepoints.data.network.requests;

import java.util.HashMap;

public class AuthenticateParams extends HashMap<String, String> {
    public AuthenticateParams(AuthenticateRequest body, String action, String apiKey, String mac, String advertisingIdentifier, String isAdvertisingEnabled, String sdkVersion, String serverVersion, String appVersion, String ip, String audid, String deviceVersion, String deviceId, String deviceType, String redirect, String serialNumber, String appKey, String encodedPart1, String encodedPart2, String encodedPart3, String encodedPart4, String model, String isTablet, String teleID, String acceptLanguage, String isVPN) {
        put("action", action);
        put("api_key", apiKey);
        put("mac", mac);
        put("advertisingIdentifier", advertisingIdentifier);
        put("isAdvertisingEnabled", isAdvertisingEnabled);
        put("sdkVersion", sdkVersion);
        put("serverVersion", serverVersion);
        // osType is not a parameter here; it is always the constant "2".
        put("osType", "2");
        put("appVersion", appVersion);
        put("ip", ip);
        put("audid", audid);
        put("deviceVersion", deviceVersion);
        put("deviceId", deviceId);
        put("deviceType", deviceType);
        put("redirect", redirect);
        put("serialNumber", serialNumber);
        put("appKey", appKey);
        // The four encoded parts are stored as given under the short keys s1 to s4, with no
        // trimming or newline removal, unlike AuthenticateRequest.
        put("s1", encodedPart1);
        put("s2", encodedPart2);
        put("s3", encodedPart3);
        put("s4", encodedPart4);
        put("model", model);
        put("istablet", isTablet);
        put("teleID", teleID);
        // acceptLanguage is sent under the short key "al".
        put("al", acceptLanguage);
        put("isVPN", isVPN);
    }
}
