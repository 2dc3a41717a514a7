/*
 * Loads events persisted in the "belriza-attribution-event-store" preferences and hands out
 * sequential event ids. Each event sits under "event_<id>" as JSON holding the encoded event, its
 * UUID and a UTC timestamp; the constructor parses them into a queue once, skipping entries it
 * cannot read. The schema version key gates both paths: a mismatch wipes the preferences, leaving
 * no queue in the constructor and restarting ids in nextEventId.
 */
package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {
    /**
     * Null when the stored schema differs or the preferences are empty; otherwise holds each
     * readable event, added in the iteration order of the preferences map rather than sorted by
     * id.
     */
    public final Queue<StoredEvent> eventQueue;

    public final Logger logger;

    private static final String SHARED_PREFS_NAME = "belriza-attribution-event-store";
    private static final String EVENT_KEY_PREFIX = "event_";
    private static final String NEXT_ID_KEY = "next_id";

    private static final int SCHEMA_VERSION = 1;
    private static final String VERSION_KEY = "version";

    public static class StoredEvent {
        /**
         * Writes happenedAt with second precision, dropping milliseconds; the reading constructor
         * accepts both this and the millisecond form.
         */
        public static JSONObject toJson(StoredEvent event) throws JSONException {
            try {
                JSONObject json = new JSONObject();
                json.put("event", event.event.encode());
                json.put("eventId", event.eventId.toString());
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

                SimpleDateFormat fmt0 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                fmt0.setTimeZone(TimeZone.getTimeZone("UTC"));
                json.put("happenedAt", fmt.format(event.happenedAt));
                return json;
            } catch (JSONException ex) {
                // rethrown unchecked, without wrapping
                throw sneakyThrow(ex);
            }
        }

        public StoredEvent(int id, UUID eventId, PublishableUserEvent event) {
            Date happenedAt = event.getHappenedAtOrNow();
            this.id = id;
            this.eventId = eventId;
            this.event = event;
            this.happenedAt = happenedAt;
        }

        public StoredEvent(int id, String data) throws JSONException, ParseException {
            JSONObject json = new JSONObject(data);
            this.id = id;
            // Entries written without an eventId get a fresh random UUID, which differs on every
            // load.
            this.eventId = json.has("eventId") ? UUID.fromString(json.getString("eventId")) : UUID.randomUUID();
            this.event = new PublishableUserEvent(json.getJSONObject("event"));
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat fmt0 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            fmt0.setTimeZone(TimeZone.getTimeZone("UTC"));
            String d = json.getString("happenedAt");
            Date date = null;
            // The millisecond pattern is tried first; if it fails, the seconds-only pattern is
            // used and its ParseException reaches the caller.
            try { date = fmt0.parse(d); } catch (ParseException ignored) {};
            if (date == null) {
                date = fmt.parse(d);
            }
            if (date == null) {
                throw new ParseException("failed to parse date '"+d+"'", 0);
            }
            this.happenedAt = date;
        }

        public StoredEvent(int id, UUID eventId, PublishableUserEvent event, Date happenedAt) {
            this.id = id;
            this.eventId = eventId;
            this.event = event;
            this.happenedAt = happenedAt;
        }

        public final int id;
        public final UUID eventId;
        public final PublishableUserEvent event;
        public final Date happenedAt;

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public EventStore(Context context, Logger logger) {
        this.logger = logger;

        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing version counts as the current schema 1, so fresh preferences are accepted.
        int version = sp.getInt(VERSION_KEY, 1);
        if (version != SCHEMA_VERSION) {
            sp.edit().
                    clear().
                    apply();
            this.eventQueue = null;
            return;
        }

        var allEntries = sp.getAll();
        if (allEntries.isEmpty()) {
            this.eventQueue = null;
            return;
        }

        // Sized to every preference entry, version and next-id keys included, so capacity covers
        // all event entries and offer never fails for lack of space.
        this.eventQueue = new ArrayBlockingQueue<StoredEvent>(allEntries.size());

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (!entry.getKey().startsWith(EVENT_KEY_PREFIX)) {
                continue;
            }
            int eventId = 0;
            try {
                // The id comes from the key suffix, so "event_12" gives 12; a non-numeric suffix,
                // a non-string value or bad JSON is logged and that entry skipped.
                eventId = Integer.parseInt(entry.getKey().substring(EVENT_KEY_PREFIX.length()));
                StoredEvent event = new StoredEvent(eventId, (String)entry.getValue());
                eventQueue.offer(event);
            } catch (Throwable ex) {
                logger.error("failed to parse event", ex);
            }
        }
    }

    /**
     * Returns the stored next id and saves it incremented: on empty preferences the first call
     * returns 0 and stores 1, the next returns 1. Synchronized so two callers on this instance do
     * not get the same value. On a schema mismatch it clears everything, writes the current
     * version and next id 1, and returns 0.
     */
    synchronized public int nextEventId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        int version = sp.getInt(VERSION_KEY, 1);
        if (version != SCHEMA_VERSION) {
            sp.edit().
                    clear().
                    putInt(VERSION_KEY, SCHEMA_VERSION).
                    putInt(NEXT_ID_KEY, 1).
                    apply();
            return 0;
        }
        int nextId = sp.getInt(NEXT_ID_KEY, 0);
        sp.edit().
                putInt(NEXT_ID_KEY, nextId + 1).
                apply();
        return nextId;
    }
}
