/*
 * Builds one notification and posts it through the platform NotificationManager under an id the
 * caller gives. Each notification is high priority, auto-cancelling and uses the application's
 * icon. The shorter overload passes to the longer one with no content intent. Posting again with
 * the same id replaces the notification already shown.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Helper class for showing notifications.
 */

public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static void showNotification(QuinoaContext quinoaContext, int notificationId, String title, String contentText, boolean showProgressIndicator, String channelId) {
        // A null content intent makes the longer overload skip setContentIntent, so a tap on this
        // notification starts nothing.
        showNotification(quinoaContext, notificationId, title, contentText, showProgressIndicator, null, channelId);
    }

    public static void showNotification(QuinoaContext quinoaContext, int notificationId, String title, String contentText, boolean showProgressIndicator, PendingIntent contentIntent, String channelId) {
        NotificationCompat.Builder notificationBuilder = quinoaContext.createNotificationBuilder();
        notificationBuilder.setSmallIcon(quinoaContext.getApplicationInfo().icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

        // Indeterminate progress bar
        if (showProgressIndicator) {
            // A max and progress of zero with indeterminate set to true shows an animated bar, not
            // a fraction filled.
            notificationBuilder.setProgress(0, 0, true);
        }

        if (contentIntent != null) {
            notificationBuilder.setContentIntent(contentIntent);
        }

        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        // On Android 8 and later the channel id must name a channel that already exists for the
        // notification to be shown.
        notificationBuilder.setChannelId(channelId);

        NotificationManager notificationManager = (NotificationManager) quinoaContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the key the system uses to update or cancel this notification
        // later.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

}
