/*
 * Parses a JSON object with a required url string and a required attributes object, copying each
 * attribute value as a string into a map; a missing key throws JSONException.
 */
package io.belriza;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingLink {
    public final String url;
    public final Map<String, String> attributes;

    public TrackingLink(JSONObject json) throws JSONException {
        url = json.getString("url");

        attributes = new HashMap<>();
        JSONObject attributeJSON = json.getJSONObject("attributes");
        for (String key : (Iterable<String>) attributeJSON::keys) {
            attributes.put(key, attributeJSON.getString(key));
        }
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getUrl() {
        return url;
    }
}
