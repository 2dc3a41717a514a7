/*
 * Holds integer width and height and writes them as JSON keys width and height; the date formatter
 * is unused.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class Size implements JsonSerializable {

    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("width", width);
        json.put("height", height);
        return json;
    }
}
