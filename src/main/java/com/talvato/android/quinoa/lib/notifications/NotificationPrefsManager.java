/*
 * Stores the app-supplied NotificationPrefs as one JSON string in a SharedPreferences store shared
 * across processes, and reads it back. When nothing has been saved yet, reads return the
 * INVALID_NOTIFICATION_PREFS sentinel, not null. NotificationSender compares against that sentinel
 * to decide whether to use its default channel.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.notifications.external.NotificationPrefs;

public class NotificationPrefsManager {

    static final String PREFS_STORE = "NotificationPrefsManager";
    static final String PREFS_KEY = "notification_prefs";

    private SharedPreferences preferences;

    public NotificationPrefsManager(QuinoaContext quinoaContext) {
        preferences = quinoaContext.getMultiProcessSharedPreferences(PREFS_STORE);
    }

    public void saveNotificationPrefs(NotificationPrefs notificationPrefs) {
        String prefsJson = GlobalGson.INSTANCE.toJson(notificationPrefs);
        // apply writes to disk in the background, but later reads through the same preferences
        // object already see the new JSON.
        preferences.edit().putString(PREFS_KEY, prefsJson).apply();
    }

    NotificationPrefs getNotificationPrefs() {
        String prefsJson = preferences.getString(PREFS_KEY, null);
        // A missing key means no prefs were ever saved.
        if (prefsJson == null) {
            return NotificationPrefs.INVALID_NOTIFICATION_PREFS;
        } else {
            return GlobalGson.INSTANCE.fromJson(prefsJson, NotificationPrefs.class);
        }
    }
}
