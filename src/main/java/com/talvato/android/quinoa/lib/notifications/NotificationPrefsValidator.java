/*
 * Checks notification preferences before use and reports a problem by throwing
 * InvalidNotificationPrefsException with a message; returning normally means the preferences pass.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.NotificationManager;
import android.os.Build;
import android.text.TextUtils;

import com.talvato.android.quinoa.lib.notifications.external.InvalidNotificationPrefsException;
import com.talvato.android.quinoa.lib.notifications.external.NotificationPrefs;

/**
 * The app's notification preferences must name a channel, and from Android 8 a channel that the app has created.
 */
public class NotificationPrefsValidator {
    private final NotificationManager notificationManager;

    public NotificationPrefsValidator(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public void validate(NotificationPrefs notificationPrefs) throws InvalidNotificationPrefsException {
        // The null check comes first, so getChannelId is never called on null, and
        // TextUtils.isEmpty treats a null id as missing too.
        if (notificationPrefs == null || TextUtils.isEmpty(notificationPrefs.getChannelId())) {
            throw new InvalidNotificationPrefsException("Notification channel id is missing.");
        }
        // Below Android 8 any non-empty id passes, since neither channels nor
        // getNotificationChannel exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(notificationPrefs.getChannelId()) == null) {
            throw new InvalidNotificationPrefsException("Notification channel " + notificationPrefs.getChannelId() + " does not exist.");
        }
    }
}
