package common.claims;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's signed statement of the device's IP address: the address, its type and the signed value. */
public class IpClaim {
    public final String ip;
    public final String type;
    public final String value;

    public IpClaim(JSONObject response) throws JSONException {
        this.ip = response.getString("ip");
        this.type = response.getString("type");
        this.value = response.getString("value");
    }
}
