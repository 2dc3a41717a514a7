/*
 * Holds one log entry (level, message, JSON fields and timestamp) and converts it to and from JSON
 * through a shared DateFormatter. When the entry is dropped, it replays itself into a Logger at
 * its own level, with a caller-supplied prefix on the message.
 */
package io.belriza;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRecord implements JsonSerializable, DroppableEvent {
    public final LogLevel level;
    public final String message;
    public final JSONObject fields;
    public final Date timestamp;

    /**
     * Copies references only, so both records share the same fields JSONObject.
     */
    public LogRecord(LogRecord other) {
        this(other.level, other.message, other.fields, other.timestamp);
    }

    public LogRecord(LogLevel level, String message, JSONObject fields, Date timestamp) {
        this.level = level;
        this.message = message;
        this.fields = fields;
        this.timestamp = timestamp;
    }

    public LogRecord(JSONObject json, DateFormatter formatter) throws ParseException, JSONException {
        // The level text is upper-cased before the enum lookup, so lowercase stored values
        // resolve. Missing keys throw JSONException and an unparseable timestamp throws
        // ParseException.
        level = LogLevel.valueOf(json.getString("level").toUpperCase());
        message = json.getString("message");
        fields = json.getJSONObject("fields");
        timestamp = formatter.parse(json.getString("timestamp"));
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("level", level.value);
        result.put("message", message);
        result.put("fields", fields);
        // Written in the formatter's millisecond form, which the JSON constructor's parse tries
        // first.
        result.put("timestamp", dateFormatter.format(timestamp));
        return result;
    }

    @Override
    public JSONObject getDimensions() {
        return fields;
    }

    @Override
    public String getName() {
        return message;
    }

    @Override
    public void logDroppedDatum(String prefix, Logger logger) {
        DefaultLoggerFieldsBuilder fieldsBuilder = new DefaultLoggerFieldsBuilder();
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            try {
                fieldsBuilder.with(key, fields.getString(key));
            } catch (JSONException e) {
                fieldsBuilder.with(key, "failed to decode field: " + e);
            }
        }

        switch (level) {
            case DEBUG:
                logger.debug(prefix + message, fieldsBuilder);
                break;
            case INFO:
                logger.info(prefix + message, fieldsBuilder);
                break;
            case WARN:
                logger.warn(prefix + message, fieldsBuilder);
                break;
            case ERROR:
                logger.error(prefix + message, fieldsBuilder);
                break;
        }
    }
}
