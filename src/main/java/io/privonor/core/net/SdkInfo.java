/*
 * Writes a fixed SDK name and version into a JSON object; every instance carries the same two
 * constants.
 */
package io.privonor.core.net;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInfo implements JsonObjectConvertible {
    private static final String NAME = "privonor.java.android";

    private static final String VERSION = "1.0.0";

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("name", NAME).put("version", VERSION);
    }
}
