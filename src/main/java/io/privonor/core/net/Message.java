/*
 * Wraps an already formatted message string in a JSON object with a single "formatted" key. A null
 * string leaves the object empty.
 */
package io.privonor.core.net;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements JsonObjectConvertible {
    public final String formatted;

    public Message(String formatted) {
        this.formatted = formatted;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("formatted", this.formatted);
    }
}
