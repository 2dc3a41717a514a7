/*
 * Models one log breadcrumb with a category, a level, an optional message, string key-value data
 * and a creation time in whole seconds, and turns it into a JSON object. The conversion method is
 * final and reads getType for the "type" key, so a subclass can change only that type string.
 */
package io.privonor.core.net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Breadcrumb implements JsonObjectConvertible {
    public String getType() {
        return "default";
    }

    public final String category;
    public final LogLevel level;
    public String message;
    public final Map<String, String> data = new HashMap<>();
    /**
     * Whole seconds since the epoch, truncated: 5999 ms gives 5.
     */
    public final long timestamp = System.currentTimeMillis() / 1000;

    public Breadcrumb(String category, LogLevel level) {
        this.category = category;
        this.level = level;
    }

    @Override
    public final JSONObject toJsonObject() throws JSONException {
        // "data" starts as JSON null and is replaced only when the map is non-empty.
        JSONObject breadcrumb = new JSONObject().put("type", getType()).put("category", this.category).put("timestamp", this.timestamp).put("data", JSONObject.NULL);
        String message = this.message;
        // The message key is left out when the message is null or SentryReporter.isNullOrEmpty
        // reports it empty, instead of being written as null.
        if (message != null && !SentryReporter.isNullOrEmpty(message)) {
            breadcrumb.put("message", this.message);
        }
        Map<String, String> data = this.data;
        if (data != null && !SentryReporter.isNullOrEmpty(data)) {
            breadcrumb.put("data", SentryReporter.mapToJson(this.data));
        }
        LogLevel logLevel = this.level;
        if (logLevel != null) {
            breadcrumb.put("level", logLevel.toString());
        }
        return breadcrumb;
    }

    /**
     * Merges the given entries into data, replacing the values of keys already present, and
     * ignores null. Returns this so calls can be chained.
     */
    public Breadcrumb addData(Map<String, String> data) {
        if (data != null) {
            this.data.putAll(data);
        }
        return this;
    }
}
