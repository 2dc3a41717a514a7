/*
 * Turns a QuinoaNotification into a platform Notification and posts it under the fixed id 999, so
 * each send replaces the previous one. On Android 8 and later, send first picks a channel. It uses
 * the app's channel from NotificationPrefs when the system has it; otherwise it makes sure the
 * default channel exists and uses that. buildNotification attaches two broadcast PendingIntents.
 * The click intent goes to ClickNotificationReceiver with the id, URL and redirect handler, and
 * the dismiss intent goes to CancelNotificationReceiver with the id. isShowingANotification and
 * clearNotification use the same manager to check and remove what is shown.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.NotificationCompat;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.notifications.external.NotificationPrefs;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;

public class NotificationSender {

    /**
     * Extra keys carried by the click and dismiss broadcasts; the click broadcast carries all
     * three, the dismiss broadcast only the id.
     */
    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    static final String EXTRA_SURVEY_URL = "extra_survey_url";
    static final String EXTRA_REDIRECT_HANDLER = "extra_redirect_handler";
    static final String SENSE360_REDIRECT_HANDLER = "sense360";
    static final String APP_REDIRECT_HANDLER = "app";

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    static final int NOTIFICATION_ID = 999;

    /**
     * The default channel is used when no prefs are saved or the app's channel is missing. Its
     * name is what the user sees in the system notification settings.
     */
    static final String DEFAULT_CHANNEL_ID = "com.talvato.android.quinoa.notification_channel";
    static final String DEFAULT_CHANNEL_NAME = "Survey Opportunities";

    private static final Tracer TRACER = new Tracer(NotificationSender.class.getSimpleName());

    private QuinoaContext quinoaContext;
    private ConfigProvider configProvider;
    private NotificationManager notificationManager;
    private NotificationPrefsManager notificationPrefsManager;
    private NotificationChannelCreator notificationChannelCreator;

    public NotificationSender(QuinoaContext quinoaContext, ConfigProvider configProvider,
            NotificationManager notificationManager,
            NotificationPrefsManager notificationPrefsManager,
            NotificationChannelCreator notificationChannelCreator) {
        this.quinoaContext = quinoaContext;
        this.configProvider = configProvider;
        this.notificationManager = notificationManager;
        this.notificationPrefsManager = notificationPrefsManager;
        this.notificationChannelCreator = notificationChannelCreator;
    }

    void send(QuinoaNotification representation) {
        // Below Android 8 this default id is still set on the builder, but the compat builder
        // ignores channels there.
        String channelId = DEFAULT_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationPrefs notificationPrefs = notificationPrefsManager.getNotificationPrefs();

            // Matching the sentinel means the app never saved prefs, so only the default channel
            // can be used.
            if (NotificationPrefs.INVALID_NOTIFICATION_PREFS.equals(notificationPrefs)) {
                // Create our default channel if it has not yet been created.
                notificationChannelCreator.createChannelIfNotCreatedAndOnAtLeastOreo(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            } else {
                // getNotificationChannel returns null when no channel with that id has been
                // created.
                if (getNotificationManager().getNotificationChannel(notificationPrefs.getChannelId()) == null) {
                    Exception exception = new Exception("App specified channel does not exist: " + notificationPrefs.getChannelId());
                    // The missing channel is only traced as an error; sending goes on with the
                    // default channel.
                    TRACER.traceError(exception);

                    // Create our default channel if the app specified one does not exist
                    notificationChannelCreator.createChannelIfNotCreatedAndOnAtLeastOreo(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                } else {
                    channelId = notificationPrefs.getChannelId();
                }
            }
        }

        final Notification deviceNotification = buildNotification(representation, channelId);
        // Posting under NOTIFICATION_ID replaces any notification from an earlier send.
        getNotificationManager().notify(NOTIFICATION_ID, deviceNotification);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isShowingANotification() {
        StatusBarNotification[] statusBarNotifications = getNotificationManager().getActiveNotifications();
        int visibleNotificationCount = 0;
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            // The data collection verification's notification is left out of the count.
            if (statusBarNotification.getId() == DataCollectionVerification.NOTIFICATION_ID) {
                continue;
            }
            visibleNotificationCount++;
        }
        return visibleNotificationCount > 0;
    }

    public void clearNotification() {
        // Cancels only the id-999 notification; other notifications from the app stay shown.
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    @VisibleForTesting
    NotificationManager getNotificationManager() {
        return notificationManager;
    }

    private Notification buildNotification(QuinoaNotification representation, String channelId) {
        NotificationCompat.Builder notificationBuilder = quinoaContext.createNotificationBuilder();
        notificationBuilder.setSmallIcon(quinoaContext.getApplicationInfo().icon);
        notificationBuilder.setTicker(representation.getTicker());
        notificationBuilder.setContentTitle(representation.getTitle());
        notificationBuilder.setContentText(representation.getText());
        notificationBuilder.setAutoCancel(true);
        // The sound, vibration and light defaults come from the "alertTypeStr" config value
        // through getNotificationDefaults.
        notificationBuilder.setDefaults(getNotificationDefaults());
        notificationBuilder.setChannelId(channelId);

        Context context = quinoaContext.getContext();
        notificationBuilder.setContentIntent(buildClickIntent(context, representation));
        notificationBuilder.setDeleteIntent(buildCancelIntent(context, representation));

        return notificationBuilder.build();
    }

    private PendingIntent buildClickIntent(Context context, QuinoaNotification representation) {
        Intent clickNotificationIntent = new Intent(context, ClickNotificationReceiver.class)
                .putExtra(EXTRA_NOTIFICATION_ID, representation.getId())
                .putExtra(EXTRA_SURVEY_URL, representation.getUrl())
                .putExtra(EXTRA_REDIRECT_HANDLER, representation.getRedirectHandler());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per receiver and
        // overwrites its extras on each send, so only the latest notification's data is delivered.
        // Click and dismiss target different receiver classes, so they stay separate
        // PendingIntents. FLAG_ONE_SHOT lets each one fire only once.
        return PendingIntent.getBroadcast(context, 0, clickNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent buildCancelIntent(Context context, QuinoaNotification representation) {
        Intent cancelNotificationIntent = new Intent(context, CancelNotificationReceiver.class)
                .putExtra(EXTRA_NOTIFICATION_ID, representation.getId());

        return PendingIntent.getBroadcast(context, 0, cancelNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }

    int getNotificationDefaults() {
        // When alertTypeStr is not configured, an empty name is passed to
        // NotificationAlertType.fromName.
        String defaultValue = "";
        String alertTypeName = configProvider.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, "alertTypeStr", defaultValue);
        NotificationAlertType alertType = NotificationAlertType.fromName(alertTypeName);
        return alertType.getDefaults();
    }
}
