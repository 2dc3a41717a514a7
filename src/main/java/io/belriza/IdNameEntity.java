/*
 * Holds a mutable id and name, read from the id and name keys of a JSON object or passed in
 * directly.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class IdNameEntity {
    public int id;
    public String name;

    /**
     * Throws JSONException when either key is missing or cannot be converted.
     */
    public IdNameEntity(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
    }

    public IdNameEntity(int id, String name, int variant) {
        // both branches assign the same values
        if (variant != 2) {
            this.id = id;
            this.name = name;
            return;
        }
        this.id = id;
        this.name = name;
    }
}
