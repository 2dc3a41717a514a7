/*
 * Assembles the upload body from app, SDK, bundle, user, device and event parts, nesting each
 * part's JSON under a fixed key.
 */
package io.belriza;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishRequest implements JsonSerializable {
    public final NamedVersionJson appInfo;
    public final SdkVersion sdkInfo;
    public final int bundleVersion;
    public final DeviceIdentity user;
    public final DeviceInfo device;
    public final UserEventRecord[] events;

    public PublishRequest(NamedVersionJson appInfo, SdkVersion sdkInfo, int bundleVersion, DeviceIdentity user, DeviceInfo device, UserEventRecord[] events) {
        this.appInfo = appInfo;
        this.sdkInfo = sdkInfo;
        this.bundleVersion = bundleVersion;
        this.user = user;
        this.device = device;
        this.events = events;
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appVersion", appInfo.toJSON(dateFormatter));
        json.put("sdkVersion", sdkInfo.toJSON(dateFormatter));
        json.put("bundleVersion", bundleVersion);
        json.put("user", user.toJSON(dateFormatter));
        json.put("device", device.toJSON(dateFormatter));
        JSONArray eventsArray = new JSONArray();
        for (UserEventRecord event : this.events) {
            eventsArray.put(event.toJSON(dateFormatter));
        }
        json.put("events", eventsArray);
        return json;
    }
}
