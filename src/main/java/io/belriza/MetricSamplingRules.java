/*
 * Metric-specific sampling rules with only the shared rule list of its base type.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricSamplingRules extends SamplingRules {
    public MetricSamplingRules() {}

    public MetricSamplingRules(JSONObject json) throws JSONException
    {
        super(json);
    }
}
