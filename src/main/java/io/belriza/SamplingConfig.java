/*
 * Groups the log, metric and event sampling rules and converts them to and from one JSON object
 * with keys "log", "metric" and "event". The default constructor gives each set its defaults: no
 * rules and, for logs, rate 100 per level.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class SamplingConfig implements JsonSerializable
{
    public final LogSamplingRules logRules;
    public final MetricSamplingRules metricRules;
    public final EventSamplingRules eventRules;

    public SamplingConfig()
    {
        logRules = new LogSamplingRules();
        metricRules = new MetricSamplingRules();
        eventRules = new EventSamplingRules();
    }

    public SamplingConfig(JSONObject json) throws JSONException
    {
        // All three keys are required; a missing or non-object value throws JSONException.
        logRules = new LogSamplingRules(json.getJSONObject("log"));
        metricRules = new MetricSamplingRules(json.getJSONObject("metric"));
        eventRules = new EventSamplingRules(json.getJSONObject("event"));
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("log", logRules.toJSON(dateFormatter));
        json.put("metric", metricRules.toJSON(dateFormatter));
        json.put("event", eventRules.toJSON(dateFormatter));
        return json;
    }
}
