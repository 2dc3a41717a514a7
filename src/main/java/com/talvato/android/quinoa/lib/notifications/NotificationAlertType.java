/*
 * Maps a configured alert name to the Notification defaults bit flag it stands for, with all
 * defaults as the fallback.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.Notification;
import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * Enum with the possible defaults that alert the user about the arrival of
 * notifications.
 *
 */

enum NotificationAlertType {

    DEFAULT_ALL(Notification.DEFAULT_ALL),
    DEFAULT_LIGHTS(Notification.DEFAULT_LIGHTS),
    DEFAULT_SOUND(Notification.DEFAULT_SOUND),
    DEFAULT_VIBRATE(Notification.DEFAULT_VIBRATE);

    private int defaults;

    NotificationAlertType(int defaults) {
        this.defaults = defaults;
    }

    public int getDefaults() {
        return defaults;
    }

    @NonNull
    public static NotificationAlertType fromName(String name) {
        try {
            // Matching ignores case by upper-casing with a fixed locale, so "sound" gives
            // DEFAULT_SOUND on any device locale; a null or unknown name throws, and the catch
            // returns DEFAULT_ALL.
            return NotificationAlertType.valueOf(name.toUpperCase(Locale.US));
        } catch (Exception e) {
            return NotificationAlertType.DEFAULT_ALL;
        }
    }
}
