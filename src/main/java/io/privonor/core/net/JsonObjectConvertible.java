package io.privonor.core.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that can be converted to {@link JSONObject}
 *
 */
public interface JsonObjectConvertible {

    /**
     * Converts current object to {@link JSONObject}.
     * @return JSONObject
     * @throws JSONException if an error occurs
     */
    public JSONObject toJsonObject() throws JSONException;
}
