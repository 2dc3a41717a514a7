package io.privonor.protection;

import org.json.JSONObject;

/**
 * A protection callback that wants the JSON body of a successful response.
 */
public interface JsonCallback {
    void onSuccess(JSONObject json);
}
