/*
 * Event-specific sampling rules with only the shared rule list of its base type.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSamplingRules extends SamplingRules {
    public EventSamplingRules() {}

    public EventSamplingRules(JSONObject json) throws JSONException
    {
        super(json);
    }
}
