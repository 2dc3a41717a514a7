/*
 * Copies the major and minor numbers from a Version at construction and writes them as a JSON
 * object under the keys major and minor.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkVersion implements JsonSerializable {
    public final int major, minor;

    public SdkVersion(Version ver) {
        major = ver.getMajor();
        minor = ver.getMinor();
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("major", major);
        json.put("minor", minor);
        return json;
    }
}
