/*
 * Immutable pair of a user id and a Firebase app instance id that serializes itself as a two-key
 * JSON object.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseInstanceIdData implements JsonSerializable {
    public final String userId;
    public final String firebaseAppInstanceId;

    public FirebaseInstanceIdData(String userId, String firebaseAppInstanceId) {
        this.userId = userId;
        this.firebaseAppInstanceId = firebaseAppInstanceId;
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        // org.json's put removes a key when given null instead of storing it, so a null id leaves
        // its key out.
        return new JSONObject().put("userId", userId).put("firebaseAppInstanceId", firebaseAppInstanceId);
    }
}
