/*
 * A log record stored as an expirable block item under the key "message_<id>"; for id 250 the key
 * is "message_250" and the block is 2. It counts as expired once its inherited timestamp lies
 * before the given time.
 */
package io.belriza;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessage extends LogRecord implements ExpirableBlockItem {
    public final int messageId;

    public InAppMessage(int messageId, LogRecord other) {
        super(other);
        this.messageId = messageId;
    }

    public InAppMessage(int messageId, String data, DateFormatter dateFormatter) throws ParseException, JSONException {
        super(new JSONObject(data), dateFormatter);
        this.messageId = messageId;
    }

    @Override
    public int getId() {
        return messageId;
    }

    @Override
    public String getKey() {
        return "message_"+messageId;
    }

    @Override
    public boolean isExpired(Date currentTime) {
        return timestamp.before(currentTime);
    }
}
