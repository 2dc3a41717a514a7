/*
 * Contract for types that turn themselves into a JSONObject, given a DateFormatter.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJSON(DateFormatter dateFormatter) throws JSONException;
}
