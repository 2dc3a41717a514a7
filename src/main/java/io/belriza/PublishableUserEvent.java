/*
 * Holds one built user event and converts it to and from JSON: its name details, a dimension map,
 * a numeric value, an optional unit and currency, and an optional time. The field constructor
 * stores its arguments as given. The JSON constructor reads back what encode writes, keeping only
 * the dimension keys that match an EventParam. encode writes no time and the JSON constructor
 * leaves it null, so a decoded event reports the current time from getHappenedAtOrNow. equals and
 * hashCode cover all six fields, the time included.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishableUserEvent {

    /**
     * These JSON keys are shared by encode and the JSON constructor; renaming one stops payloads
     * written under the old key from being read.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_DIMENSIONS = "dimensions";
    private static final String KEY_VALUE = "value";
    private static final String KEY_UNIT = "unit";
    private static final String KEY_CURRENCY = "currency";

    @NonNull
    private final EventDetails name;

    /**
     * The field constructor stores the caller's map itself, and getDimensions and clearSessionId
     * work on this same map, so a change through any of them alters this event.
     */
    @NonNull
    private final Map<EventParam, String> dimensions;

    private final double value;

    @Nullable
    private final Unit unit;

    @Nullable
    private final String currency;

    /**
     * Null means no time was given; getHappenedAtOrNow substitutes the current time, and toString
     * prints now.
     */
    @Nullable
    private final Date happenedAt;

    public PublishableUserEvent(@NonNull EventDetails name,
                                @NonNull Map<EventParam, String> dimensions,
                                double value,
                                @Nullable Unit unit,
                                @Nullable String currency,
                                @Nullable Date happenedAt) {
        this.name = name;
        this.dimensions = dimensions;
        this.value = value;
        this.unit = unit;
        this.currency = currency;
        this.happenedAt = happenedAt;
    }

    /**
     * getJSONObject and getDouble throw JSONException when name, dimensions or value is missing or
     * of the wrong type. isNull is true both for an absent key and for JSON null, so unit and
     * currency may be left out.
     */
    public PublishableUserEvent(@NonNull JSONObject jsonObject) throws JSONException {
        this.name = new EventDetails(jsonObject.getJSONObject(KEY_NAME));
        this.dimensions = new HashMap<>();
        this.value = jsonObject.getDouble(KEY_VALUE);
        this.unit = jsonObject.isNull(KEY_UNIT) ? null : Unit.fromString(jsonObject.getString(KEY_UNIT));
        this.currency = jsonObject.isNull(KEY_CURRENCY) ? null : jsonObject.getString(KEY_CURRENCY);
        // The JSON form carries no time, so a decoded event never has one.
        this.happenedAt = null;
        final JSONObject dimensions = jsonObject.getJSONObject(KEY_DIMENSIONS);
        Iterator<String> keys = dimensions.keys();
        while (keys.hasNext()) {
            String jsonKey = keys.next();
            // keys without a matching parameter are skipped
            EventParam eventParam = null;
            // Linear search over all parameters per key; a key that matches none is left out.
            for (EventParam param : EventParam.values()) {
                if (param.toString().equals(jsonKey)) {
                    eventParam = param;
                    break;
                }
            }
            if (eventParam != null) {
                this.dimensions.put(eventParam, dimensions.getString(jsonKey));
            }
        }
    }

    public void clearSessionId() {
        this.dimensions.remove(EventParam.SESSION_ID);
    }

    @NonNull
    public JSONObject encode() throws JSONException {
        JSONObject dimensions = new JSONObject();
        for (Map.Entry<EventParam, String> entry : this.dimensions.entrySet()) {
            // A null key would throw here; unknown JSON keys are left out when read, so none
            // reach this point from the JSON constructor.
            dimensions.put(entry.getKey().toString(), entry.getValue());
        }

        JSONObject payload = new JSONObject();
        payload.put(KEY_NAME, name.encode());
        payload.put(KEY_DIMENSIONS, dimensions);
        // org.json rejects NaN and infinite doubles with JSONException, so such a value makes
        // encode fail.
        payload.put(KEY_VALUE, value);
        // Writes JSONObject.NULL instead of skipping the key; the JSON constructor's isNull checks
        // turn it back into null.
        payload.put(KEY_UNIT, unit == null ? JSONObject.NULL : unit.toString());
        payload.put(KEY_CURRENCY, currency == null ? JSONObject.NULL : currency);
        return payload;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PublishableUserEvent)) {
            return false;
        }

        PublishableUserEvent other = (PublishableUserEvent) o;
        // Compares value with ==, unit by reference, and the nullable currency and time with a
        // null check followed by equals.
        return name.equals(other.name) &&
                dimensions.equals(other.dimensions) &&
                value == other.value &&
                unit == other.unit &&
                (currency == null ? other.currency == null : currency.equals(other.currency)) &&
                (happenedAt == null ? other.happenedAt == null : happenedAt.equals(other.happenedAt));
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    @NonNull
    public Map<EventParam, String> getDimensions() {
        return dimensions;
    }

    @Nullable
    public Date getHappenedAt() {
        return happenedAt;
    }

    public Date getHappenedAtForBuilder() {
        return happenedAt;
    }

    @NonNull
    public Date getHappenedAtOrNow() {
        // Each call with no stored time makes a new Date, so two calls can return different
        // instants.
        if (this.happenedAt == null) {
            return new Date();
        }

        return this.happenedAt;
    }

    @NonNull
    public EventDetails getName() {
        return name;
    }

    @Nullable
    public Unit getUnit() {
        return unit;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Folds the six fields in the order equals lists them, multiplying the running result by
        // 31 before adding each one, and uses 0 for a null unit, currency or time.
        int result = 31 * name.hashCode() + dimensions.hashCode();
        result = 31 * result + Double.hashCode(value);
        result = 31 * result + (unit == null ? 0 : unit.hashCode());
        result = 31 * result + (currency == null ? 0 : currency.hashCode());
        return 31 * result + (happenedAt == null ? 0 : happenedAt.hashCode());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("[PublishableUserEvent ")
                .append(name);
        for (Map.Entry<EventParam, String> entry : dimensions.entrySet()) {
            // Dimensions whose value StringUtils.isEmpty accepts are left out of the text.
            if (!StringUtils.isEmpty(entry.getValue())) {
                sb.append(", dimension_")
                        .append(entry.getKey().toString())
                        .append(" = ").append(entry.getValue());
            }
        }
        sb.append(", value = ")
                .append(value)
                .append(" ");
        // Prints the unit if one is set, otherwise the currency or the text null; for example,
        // value 2.0 with no unit and no currency gives "value = 2.0 null".
        if (unit != null) {
            sb.append(unit);
        } else {
            sb.append(currency == null ? "null" : currency);
        }
        sb.append(", happenedAt = ").append(happenedAt == null ? "now" : happenedAt.toString());
        sb.append("]");
        return sb.toString();
    }
}
