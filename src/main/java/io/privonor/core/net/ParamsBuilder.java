/*
 * String-to-string parameter map built by chained put calls. Every value is stored as its toString
 * text, a null value becomes the text "null", and null or empty keys are dropped, so put(null, 1)
 * and put("", 1) change nothing.
 */
package io.privonor.core.net;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
    public final Map<String, String> params = new HashMap();

    public ParamsBuilder() {
    }

    public ParamsBuilder put(String key, Object value) {
        if (key != null && !SentryReporter.isNullOrEmpty(key)) {
            this.params.put(key, value != null ? value.toString() : "null");

        }
        return this;
    }

    public ParamsBuilder putAll(ParamsBuilder other) {

        if (other != null && other.params != null) {
            // Each entry goes back through put, so the same key rules hold, and a key already
            // present is overwritten by the other builder's value.
            for (Map.Entry entry : other.params.entrySet()) {
                put((String) entry.getKey(), (String) entry.getValue());
            }
        }

        return this;
    }

    public ParamsBuilder(ParamsBuilder origin) {
        this.params.putAll(origin.params);
    }

    public ParamsBuilder(Map<String, Object> source) {
        if (source != null) {
            for (Map.Entry<String, Object> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public Map<String, String> toMap() {
        // Returns a new HashMap, so changes to the returned map leave params untouched.
        Map<String, String> copy = new HashMap<>(this.params);

        return copy;
    }

}
