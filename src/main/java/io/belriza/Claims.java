package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed claims sent along with an attribution request; a claim not ready in time is null. */
public class Claims implements JsonSerializable {
    public final String ipClaim;

    public Claims(String ipClaim) {
        this.ipClaim = ipClaim;
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        return new JSONObject().put("ip", ipClaim == null ? JSONObject.NULL : ipClaim);
    }
}
