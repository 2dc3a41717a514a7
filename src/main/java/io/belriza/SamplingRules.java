/*
 * Base for sampling rule sets: an ordered list of rules read from and written to a JSON "rules"
 * array; order matters because EventLimiter stops at the first matching rule.
 */
package io.belriza;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SamplingRules implements JsonSerializable {
    public final List<EventLimiterRule> rules;

    public SamplingRules() {
        this.rules = new ArrayList<EventLimiterRule>();
    }

    public SamplingRules(JSONObject json) throws JSONException {
        this();
        // A null object or one without "rules" leaves the list empty; each array element must be
        // an object or the constructor throws.
        if (json != null && json.has("rules")) {
            JSONArray arr = json.getJSONArray("rules");
            for (int i = 0; i < arr.length(); ++i) {
                rules.add(new EventLimiterRule(arr.getJSONObject(i)));
            }
        }
    }

    @Override
    public JSONObject toJSON(DateFormatter fmt) throws JSONException {
        JSONArray rules = new JSONArray();
        for (EventLimiterRule rule : this.rules) {
            rules.put(rule.toJSON(fmt));
        }
        JSONObject json = new JSONObject();
        json.put("rules", rules);
        return json;
    }
}
