/*
 * Extends the SDK version JSON with the version's name, which is captured once at construction and
 * added as a "name" field to the parent's serialized object.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedVersionJson extends SdkVersion {

    public final String name;

    public NamedVersionJson(Version version) {
        super(version);
        this.name = version.getName();
    }

    @Override
    public JSONObject toJSON(DateFormatter ctx) throws JSONException {
        JSONObject json = super.toJSON(ctx);
        json.put("name", name);
        return json;
    }
}
