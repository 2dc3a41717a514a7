/*
 * Holds one named metric datum (dimensions, numeric value, unit and timestamp) that can be written
 * to JSON and read back. toJSON and the JSON constructor use the same keys. The timestamp goes
 * through the DateFormatter in both directions, so a round trip needs formatters with matching
 * formats.
 */
package io.belriza;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LogMetric implements JsonSerializable, DroppableEvent {

    public final String name;
    public final JSONObject dimensions;
    public final double value;
    public final String unit;
    public final Date timestamp;

    public LogMetric(String name, JSONObject dimensions, double value, String unit, Date timestamp) {
        this.name = name;
        this.dimensions = dimensions;
        this.value = value;
        this.unit = unit;
        this.timestamp = timestamp;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public JSONObject getDimensions() {
        return dimensions;
    }

    /**
     * Copies field by field; the dimensions object is shared with the source rather than
     * duplicated, so a change to it shows in both copies.
     */
    public LogMetric(LogMetric logMetric) {
        this(
            logMetric.name,
            logMetric.dimensions,
            logMetric.value,
            logMetric.unit,
            logMetric.timestamp
        );
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("metric", name);
        obj.put("dimensions", dimensions);
        // org.json rejects NaN and infinite doubles here with a JSONException.
        obj.put("value", value);
        obj.put("unit", unit);
        obj.put("timestamp", dateFormatter.format(timestamp));
        return obj;
    }

    /**
     * Every key is required: a missing or mistyped key throws JSONException, and an unparseable
     * timestamp throws ParseException.
     */
    public LogMetric(JSONObject jsonObject, DateFormatter dateFormatter) throws ParseException, JSONException {
        this.name = jsonObject.getString("metric");
        this.dimensions = jsonObject.getJSONObject("dimensions");
        this.value = jsonObject.getDouble("value");
        this.unit = jsonObject.getString("unit");
        this.timestamp = dateFormatter.parse(jsonObject.getString("timestamp"));
    }

    @Override
    public void logDroppedDatum(String reason, Logger logger) {
    }
}
