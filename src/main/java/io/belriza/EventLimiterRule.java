/*
 * One sampling rule: a regex for event names, per-dimension value regexes and whether matching
 * events are dropped, read from and written to JSON under the same three keys.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLimiterRule implements JsonSerializable {

    public final String rule;
    public final boolean drop;
    public final JSONObject dimensions;

    public EventLimiterRule() {
        this.rule = "";
        this.drop = false;
        this.dimensions = new JSONObject();
    }

    public EventLimiterRule(JSONObject json) throws JSONException {
        // Absent keys default to an empty name pattern, keep, and no dimension conditions; a
        // "dimensions" value that is not an object throws.
        this.rule = json.optString("rule", "");
        this.drop = json.optBoolean("drop", false);
        this.dimensions = json.has("dimensions") ? json.getJSONObject("dimensions") : new JSONObject();
    }

    @Override
    public JSONObject toJSON(DateFormatter fmt) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("rule", rule);
        json.put("drop", drop);
        json.put("dimensions", dimensions);
        return json;
    }
}
