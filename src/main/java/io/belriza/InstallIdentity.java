/*
 * Pairs an install id with a custom user id and turns them into a JSON object keyed installId and
 * customUserId.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallIdentity implements JsonSerializable {

    public final String installId;
    public final String customUserId;

    public InstallIdentity(String installId, String customUserId) {
        this.installId = installId;
        this.customUserId = customUserId;
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("installId", this.installId);
        // org.json removes a key whose value is null, so a null custom user id leaves that key out
        // of the object.
        result.put("customUserId", this.customUserId);
        return result;
    }
}
