package com.talvato.android.quinoa.lib.notifications;

import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages the saved events around a notification
 */

public class QuinoaNotificationEventsManager {
    /**
     * Key under which the whole event set is stored as a single JSON array string.
     */
    static final String NOTIFICATION_EVENTS_KEY = "notification_events";
    static final String NOTIFICATION_EVENTS_STORE = "QuinoaNotificationEvents";

    private SharedPreferences preferences;

    public QuinoaNotificationEventsManager(QuinoaContext context) {
        preferences = context.getSharedPreferences(NOTIFICATION_EVENTS_STORE);
    }

    /**
     * Gets all the saved notification events
     * @return All saved notification events
     */
    public Set<QuinoaNotificationEvent> getAllNotificationEvents() {
        // Each call parses a new set from storage, so changes to it are not saved unless passed
        // back through saveSet.
        return loadSet();
    }

    /**
     * Saves the notification event to the collection of saved notification events
     * @param event Notification event
     */
    public void saveNotificationEvent(QuinoaNotificationEvent event) {
        // Read-modify-write of the whole set. Adding an event that is already stored (by its
        // equals/hashCode) leaves the set unchanged.
        Set<QuinoaNotificationEvent> events = loadSet();
        events.add(event);
        saveSet(events);
    }

    /**
     * Removes a notification event from the saved event store
     * @param event Notification event
     */
    public void removeNotificationEvent(QuinoaNotificationEvent event) {
        Set<QuinoaNotificationEvent> events = loadSet();
        events.remove(event);
        saveSet(events);
    }

    private Set<QuinoaNotificationEvent> loadSet() {
        // With nothing stored yet, "[]" gives an empty set rather than null.
        String json = preferences.getString(NOTIFICATION_EVENTS_KEY, "[]");

        return GlobalGson.INSTANCE.fromJson(json, new TypeToken<HashSet<QuinoaNotificationEvent>>(){}.getType());
    }

    private void saveSet(Set<QuinoaNotificationEvent> events) {
        String json = GlobalGson.INSTANCE.toJson(events);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(NOTIFICATION_EVENTS_KEY, json).apply();
    }
}
