/*
 * Groups device, OS and app info built from one ClientContext and serializes them as one JSON
 * object with the keys device, os and app.
 */
package io.privonor.core.net;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBatch implements JsonObjectConvertible {

    public AppInfo app;
    public DeviceInfo device;
    public OsInfo os;

    public DeviceInfoBatch(ClientContext clientContext) {
        this.device = new DeviceInfo(clientContext);
        this.os = new OsInfo(clientContext);
        this.app = new AppInfo(clientContext);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject result = new JSONObject();

        // The constructor fills all three fields, so a key is left out only when a public field
        // was later set to null.
        if (device != null) {
            result.put("device", device.toJsonObject());
        }

        if (os != null) {
            result.put("os", os.toJsonObject());
        }

        if (app != null) {
            result.put("app", app.toJsonObject());
        }

        return result;
    }
}
