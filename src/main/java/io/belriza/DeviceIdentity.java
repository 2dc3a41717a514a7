/*
 * Holds who sent an event batch and writes it as a flat JSON object with one key per field. Every
 * field is final and set once in the constructor.
 */
package io.belriza;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Who sends an event batch: device and advertiser ids, tracking source, country, language and the attributed user. */
public class DeviceIdentity implements JsonSerializable {
    public final String androidId;
    public final String advertiserId;
    public final String trackingId;
    public final String trackingProvider;
    public final String country;
    public final String language;
    public final UUID userId;
    public final UUID installId;

    public DeviceIdentity(String androidId, String advertiserId, String trackingId, String trackingProvider, String country,
                          String language, UUID userId, UUID installId) {
        this.androidId = androidId;
        this.advertiserId = advertiserId;
        this.trackingId = trackingId;
        this.trackingProvider = trackingProvider;
        this.country = country;
        this.language = language;
        this.userId = userId;
        this.installId = installId;
    }

    /**
     * String fields that are null are left out of the JSON; userId and installId must be set,
     * since toString is called on both unconditionally.
     */
    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("androidId", androidId);
        json.put("advertiserId", advertiserId);
        json.put("trackingId", trackingId);
        json.put("trackingProvider", trackingProvider);
        json.put("country", country);
        json.put("language", language);
        json.put("userId", userId.toString());
        json.put("installId", installId.toString());
        return json;
    }
}
