/*
 * Creates a notification channel with the given id, name and importance through the
 * NotificationManager given at construction. The SDK_INT test comes first, so
 * getNotificationChannel is never called below Android 8, where it does not exist.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class NotificationChannelCreator {
    private final NotificationManager notificationManager;

    public NotificationChannelCreator(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    /** Channels exist from Android 8; a channel that exists already is left as it is. */
    public void createChannelIfNotCreatedAndOnAtLeastOreo(String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(id) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }
}
