/*
 * Reads a user id and username from SDK storage under the keys "f" and "c", each defaulting to
 * "unknown". Both go into a JSON object together with any extras.
 */
package io.privonor.core.net;

import io.privonor.sdk.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements JsonObjectConvertible {
    public final String id;
    public final Map<String, String> extras = new HashMap<>();
    public final String username;

    public User(ClientContext clientContext) {
        this.id = ((SdkConfig) clientContext).storage.getString("f", "unknown");
        this.username = ((SdkConfig) clientContext).storage.getString("c", "unknown");
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject retValue = new JSONObject().put("id", this.id).put("username", this.username);
        // Extras are written at the top level after id and username, so an extra named "id" or
        // "username" replaces them.
        for (Map.Entry<String, String> entry : this.extras.entrySet()) {
            retValue.put(entry.getKey(), entry.getValue());
        }
        return retValue;
    }
}
