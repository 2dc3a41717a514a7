/*
 * Decides whether the stored survey notification should be shown now, and shows it. doJob walks a
 * fixed chain of gates: the notification must pass the validator, the SDK must allow survey
 * notifications, the system must allow notifications for the app, and the current hour must fall
 * outside the configured restricted window. Each failed gate records an event naming the reason
 * and stamps the last execution time. Passing every gate sends the notification, restarts the
 * refresh counter, broadcasts NOTIFICATION_SENT to the host package and records ACTION_SENT in the
 * store that NotificationEventUploaderTask reads from.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;

import java.util.Calendar;

/**
 * This is the entry point that handles a check for notifications.
 *
 */
class NotificationAvailabilityCheckerTask {
    private static final Tracer TRACER = new Tracer(NotificationAvailabilityCheckerTask.class.getSimpleName());

    private final QuinoaContext quinoaContext;
    private final TimeHelper timeHelper;
    private final ScheduledServiceManager scheduledServiceManager;
    private final SdkManager sdkManager;
    private final QuinoaNotificationManager quinoaNotificationManager;
    private final ConfigProvider configProvider;
    private final QuinoaNotificationValidator quinoaNotificationValidator;
    private final NotificationSender notificationSender;
    private final NotificationRefresherController notificationRefresherController;
    private final QuinoaNotificationEventsManager eventsManager;

    /**
     * All collaborators are injected, so both service types and tests can supply their own.
     */
    NotificationAvailabilityCheckerTask(QuinoaContext quinoaContext,
                                        TimeHelper timeHelper,
                                        ScheduledServiceManager scheduledServiceManager,
                                        SdkManager sdkManager,
                                        QuinoaNotificationManager quinoaNotificationManager,
                                        ConfigProvider configProvider,
                                        QuinoaNotificationValidator quinoaNotificationValidator,
                                        NotificationSender notificationSender,
                                        NotificationRefresherController notificationRefresherController,
                                        QuinoaNotificationEventsManager eventsManager) {
        this.quinoaContext = quinoaContext;
        this.timeHelper = timeHelper;
        this.scheduledServiceManager = scheduledServiceManager;
        this.sdkManager = sdkManager;
        this.quinoaNotificationManager = quinoaNotificationManager;
        this.configProvider = configProvider;
        this.quinoaNotificationValidator = quinoaNotificationValidator;
        this.notificationSender = notificationSender;
        this.notificationRefresherController = notificationRefresherController;
        this.eventsManager = eventsManager;
    }

    void doJob() {
        QuinoaNotification notification = quinoaNotificationManager.loadNotification();
        // Validation comes first, so an invalid notification is recorded as INVALID_NOTIFICATION
        // even if the user has also opted out; the order of the gates decides which single reason
        // gets stored.
        if (!quinoaNotificationValidator.isValidToShow(notification)) {
            TRACER.trace("No valid notification found. Skipping execution...");
            saveEvent(notification.getId(), QuinoaNotificationEventType.INVALID_NOTIFICATION.getActionId());
            // Skipped runs still stamp the last execution time, under the GCM service's TAG
            // whichever service ran the job.
            scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityCheckerGcmService.TAG);
            return;
        }

        if (!sdkManager.canShowSurveyNotifications()) {
            TRACER.trace("Showing survey notifications is disabled. Skipping execution...");
            saveEvent(notification.getId(), QuinoaNotificationEventType.USER_OPTED_OUT.getActionId());
            scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityCheckerGcmService.TAG);
            return;
        }

        // This checks the app-level system notification setting, which is separate from the SDK's
        // own opt-out checked just above.
        if (!areNotificationsEnabled(quinoaContext)) {
            TRACER.trace("Permission denied on notifications. Skipping execution...");
            saveEvent(notification.getId(), QuinoaNotificationEventType.PERMISSION_DENIED.getActionId());
            scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityCheckerGcmService.TAG);
            return;
        }

        // we do not show a notification if within our restricted time window
        Calendar calendar = Calendar.getInstance();
        // The hours are read again on every run, so a config change applies from the next check; a
        // missing key yields -1 for that bound.
        int startHour = getRestrictedTimeHour(configProvider, "restrictedStartTimeHour");
        int endHour = getRestrictedTimeHour(configProvider, "restrictedEndTimeHour");
        // A run inside the window only logs, saving neither an event nor the last execution time,
        // unlike the other skip paths.
        if (timeHelper.isWithinRestrictedTimeWindow(calendar, startHour, endHour)) {
            TRACER.trace("Not showing notification since inside of restricted time window");
        } else {
            TRACER.trace("Sending notification");
            // The send call comes first, so the counter reset, the broadcast and the stored
            // ACTION_SENT all follow an actual send.
            notificationSender.send(notification);
            notificationRefresherController.restartRefreshCounter();
            notifyClients(new Intent("com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_SENT"));
            saveEvent(notification.getId(), QuinoaNotificationEventType.ACTION_SENT.getActionId());
            scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityCheckerGcmService.TAG);
        }
    }


    /**
     * Timestamps come from the injected TimeHelper, so tests can fix the time.
     */
    private void saveEvent(String notificationId, int actionId) {
        QuinoaNotificationEvent quinoaNotificationEvent = new QuinoaNotificationEvent(notificationId, actionId, timeHelper.getCurrentTimeInMills());
        eventsManager.saveNotificationEvent(quinoaNotificationEvent);
    }

    private int getRestrictedTimeHour(ConfigProvider configProvider, String timeKey) {
        return configProvider.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, timeKey, -1);
    }

    /**
     * Mirrors BaseNotificationReceiver.notifyClients: when package info is available the intent is
     * limited to the host package; otherwise it is broadcast without a package.
     */
    private void notifyClients(Intent intent) {
        PackageInfo packageInfo = quinoaContext.getPackageInfo();
        if (packageInfo != null) {
            // restrict the broadcast to the host application's package
            intent.setPackage(packageInfo.packageName);
        }
        quinoaContext.sendBroadcast(intent);
    }

    @VisibleForTesting
    boolean areNotificationsEnabled(QuinoaContext quinoaContext) {
        // NotificationManagerCompat reports the user's per-app notification setting; the method is
        // visible for tests so they can force either answer.
        return quinoaContext.getNotificationManagerCompat().areNotificationsEnabled();
    }
}
