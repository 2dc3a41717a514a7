package io.privonor.core.net;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Object that can be converted to {@link JSONArray}
 */
public interface JsonArrayConvertible {
    /**
     * Converts current object to {@link JSONArray}.
     * @return JSONArray
     * @throws JSONException if an error occurs
     */
    public JSONArray toJsonArray() throws JSONException;
}
