/*
 * Decides whether to post the stored notification again, and if so posts it and records the
 * refresh. doJob checks four gates in order, returning at the first one that fails with nothing
 * changed. The gates are: a notification the validator accepts, the SDK allowing survey
 * notifications, the current time outside the configured restricted window, and refreshes not yet
 * used up. When all four pass it sends the notification, increments the refresh count and saves an
 * ACTION_REFRESHED event.
 */
package com.talvato.android.quinoa.lib.notifications;

import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.util.Calendar;

class NotificationRefresherTask {

    private static final Tracer TRACER = new Tracer(NotificationRefresherTask.class.getSimpleName());

    private final TimeHelper timeHelper;
    private final SdkManager sdkManager;
    private final QuinoaNotificationManager quinoaNotificationManager;
    private final ConfigProvider configProvider;
    private final QuinoaNotificationValidator quinoaNotificationValidator;
    private final NotificationSender notificationSender;
    private final NotificationRefresherController notificationRefresherController;
    private final QuinoaNotificationEventsManager eventsManager;

    NotificationRefresherTask(TimeHelper timeHelper, SdkManager sdkManager,
            QuinoaNotificationManager quinoaNotificationManager,
            ConfigProvider configProvider,
            QuinoaNotificationValidator quinoaNotificationValidator, NotificationSender notificationSender,
            NotificationRefresherController notificationRefresherController,
            QuinoaNotificationEventsManager eventsManager) {
        this.timeHelper = timeHelper;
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

        // Validity is checked first. The send and saveEvent steps below use this same notification
        // object.
        if (!quinoaNotificationValidator.isValidToShow(notification)) {
            TRACER.trace("No valid notification found. Skipping execution...");
            return;
        }

        if (!sdkManager.canShowSurveyNotifications()) {
            TRACER.trace("Refreshing survey notifications is disabled. Skipping execution...");
            return;
        }

        // Calendar.getInstance uses the device's default time zone. The restricted hours therefore
        // apply to local time.
        Calendar currentTime = Calendar.getInstance();
        int restrictedStartHour = getRestrictedTimeHour(configProvider, "restrictedStartTimeHour");
        // A missing config key gives -1 for either bound; TimeHelper decides what -1 means for the
        // window.
        int restrictedEndHour = getRestrictedTimeHour(configProvider, "restrictedEndTimeHour");
        if (timeHelper.isWithinRestrictedTimeWindow(currentTime, restrictedStartHour, restrictedEndHour)) {
            TRACER.trace("Not refreshing notification because current time is within restricted time window...");
            return;
        }

        // The counter is checked last, so its stored value is read only when every other gate has
        // passed.
        if (notificationRefresherController.exhaustedRefreshes()) {
            TRACER.trace("Not refreshing notification because exhausted notification refreshes");
            return;
        }

        TRACER.trace("Sending notification");
        notificationSender.send(notification);
        // The count goes up only after send returns. A send that throws therefore adds no refresh
        // and saves no event.
        notificationRefresherController.incrementCurrentRefreshes();
        saveEvent(notification.getId(), QuinoaNotificationEventType.ACTION_REFRESHED.getActionId());
    }

    private int getRestrictedTimeHour(ConfigProvider configProvider, final String key) {
        // Returns -1 when the NOTIFICATION config has no value for the key.
        int value = configProvider.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, key, -1);
        return value;
    }

    private void saveEvent(final String notificationId, final int actionId) {
        // The event's timestamp is the current time in milliseconds from TimeHelper.
        QuinoaNotificationEvent event = new QuinoaNotificationEvent(notificationId, actionId,
                timeHelper.getCurrentTimeInMills());

        eventsManager.saveNotificationEvent(event);
    }
}
