/*
 * Holds one recorded user event and turns it into JSON for sending, or into a debug line when the
 * event is dropped. toJSON writes the id, the descriptive fields, the dimensions, the value and
 * the time, and adds unit and currency only when they are set. getDimensions, which toJSON also
 * uses, renders the EventParam-keyed map with string keys.
 */
package io.belriza;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEventRecord implements JsonSerializable, DroppableEvent {
    public final UUID eventId;
    public final String name;
    public final String category;
    public final String element;
    public final String action;
    public final Map<EventParam, String> dimensions;
    public final double value;
    public final Unit unit;
    public final String currency;
    public final Date happenedAt;

    /**
     * The dimensions map is kept as given, so later changes by the caller show up in serialized
     * output.
     */
    public UserEventRecord(final UUID eventId, final String name, final String category, final String element, final String action, final Map<EventParam, String> dimensions, final double value, final Unit unit, final String currency, final Date happenedAt) {
        this.eventId = eventId;
        this.name = name;
        this.category = category;
        this.element = element;
        this.action = action;
        this.dimensions = dimensions;
        this.value = value;
        this.unit = unit;
        this.currency = currency;
        this.happenedAt = happenedAt;
    }

    @Override
    public JSONObject toJSON(final DateFormatter formatter) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", eventId.toString());
        jsonObject.put("name", name);
        jsonObject.put("category", category);
        jsonObject.put("element", element);
        jsonObject.put("action", action);
        jsonObject.put("dimensions", getDimensions());
        jsonObject.put("value", value);
        if (unit != null) {
            jsonObject.put("unit", unit.toString());
        }
        if (currency != null) {
            jsonObject.put("currency", currency);
        }
        jsonObject.put("happenedAt", formatter.formatSeconds(happenedAt));
        return jsonObject;
    }

    @Override
    public JSONObject getDimensions() {
        final Map<String, String> map = new HashMap<>();
        // Keys become their toString form, so two keys with the same text leave only the last
        // value iterated.
        for (Map.Entry<EventParam, String> entry : dimensions.entrySet()) {
            map.put(entry.getKey().toString(), entry.getValue());
        }
        return new JSONObject(map);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void logDroppedDatum(String s, Logger logger) {
        // The logged event is rebuilt without eventId, so the debug line, prefixed with s, shows
        // the event's content but not the record's id.
        logger.debug(s + "User event " + new PublishableUserEvent(
                new EventDetails(name, category, element, action),
                dimensions,
                value,
                unit,
                currency,
                happenedAt
        ));
    }
}
