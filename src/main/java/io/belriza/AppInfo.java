/*
 * Holds a version string and a numeric level, and writes them as a JSON object with keys version
 * and level.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements JsonSerializable {
    public final String version;
    public final int level;

    public AppInfo(String version, int level) {
        this.version = version;
        this.level = level;
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version", version);
        json.put("level", level);
        return json;
    }
}
