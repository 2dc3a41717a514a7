/*
 * Captures the network type and the OS release and SDK level, and serializes them together with
 * the current time as the device section of an upload.
 */
package io.belriza;

import android.content.Context;
import android.os.Build;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements JsonSerializable {
    public final NetworkType connectionType;
    public final OsInfo os;

    /**
     * Probes the network through DeviceProbe.INSTANCE and takes the OS data from Build.VERSION.
     */
    public DeviceInfo(Context context) {
        this(DeviceProbe.INSTANCE.getNetworkType(context), new OsInfo(Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
    }

    public DeviceInfo(NetworkType connectionType, OsInfo os) {
        this.connectionType = connectionType;
        this.os = os;
    }


    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        // The date is taken at serialization, not at construction, so each toJSON call stamps a
        // fresh time.
        json.put("date", dateFormatter.formatSeconds(new Date()));
        json.put("connectionType", connectionType.toString());
        json.put("os", os.toJSON(dateFormatter));
        return json;
    }
}
