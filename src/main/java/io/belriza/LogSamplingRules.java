/*
 * Log sampling rules that add a rate per log level to the shared rule list, stored in JSON beside
 * "rules" under each level's key.
 */
package io.belriza;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogSamplingRules extends SamplingRules {
    public final EnumMap<LogLevel, Double> rates;

    public LogSamplingRules() {
        rates = new EnumMap<LogLevel, Double>(LogLevel.class);
        for (LogLevel level : LogLevel.values()) {
            rates.put(level, 100d);
        }
    }

    public LogSamplingRules(JSONObject json) throws JSONException {
        super(json);
        rates = new EnumMap<LogLevel, Double>(LogLevel.class);
        for (LogLevel level : LogLevel.values()) {
            // Every level starts at 100, and when read from JSON a level whose key is absent also
            // gets 100.
            rates.put(level, json.optDouble(level.key, 100));
        }
    }

    @Override
    public JSONObject toJSON(DateFormatter fmt) throws JSONException {
        JSONObject json = super.toJSON(fmt);
        for (Map.Entry<LogLevel, Double> entry : rates.entrySet()) {
            json.put(entry.getKey().key, entry.getValue());
        }
        return json;
    }
}
