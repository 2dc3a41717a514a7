/*
 * Runs the notification availability check when GcmNetworkManager fires this task. Each run builds
 * a fresh NotificationAvailabilityCheckerTask with all its collaborators and calls doJob once, so
 * the service holds no state between runs. TAG is also the key under which the task records its
 * last execution time, including when the job-service path runs the same task.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.NotificationManager;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;

/**
 * Checks the validity of a notification against preset rules and then shows the
 * notification to the user when it conforms to the constraints.
 *
 */
public class NotificationAvailabilityCheckerGcmService extends BaseGcmTaskService {
    /**
     * Renaming the class changes this value, and with it the key the last execution time is stored
     * under.
     */
    public static final String TAG = NotificationAvailabilityCheckerGcmService.class.getSimpleName();

    @Override
    public int runTask(TaskParams taskParams) {
        NotificationAvailabilityCheckerTask notificationAvailabilityCheckerTask = getNotificationAvailabilityCheckerTask();
        notificationAvailabilityCheckerTask.doJob();
        // Success is reported whatever doJob decided, so a skipped check is not retried through
        // the return code.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @VisibleForTesting
    NotificationAvailabilityCheckerTask getNotificationAvailabilityCheckerTask() {
        QuinoaContext quinoaContext = getQuinoaContext();
        TimeHelper timeHelper = new TimeHelper();
        ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(quinoaContext, timeHelper);
        SdkManager sdkManager = new SdkManager(quinoaContext);
        // The same validator goes to both the notification manager and the task, so loading and
        // the isValidToShow check follow one set of rules.
        QuinoaNotificationValidator quinoaNotificationValidator = new QuinoaNotificationValidator();
        QuinoaNotificationManager quinoaNotificationManager = new QuinoaNotificationManager(quinoaContext, quinoaNotificationValidator);
        NotificationManager notificationManager = quinoaContext.getNotificationManager();
        NotificationPrefsManager notificationPrefsManager = new NotificationPrefsManager(quinoaContext);
        // The sender and the channel creator share one NotificationManager, and
        // ConfigProvider.INSTANCE is the single config source for the sender, the refresher
        // controller and the task.
        NotificationChannelCreator notificationChannelCreator = new NotificationChannelCreator(notificationManager);
        NotificationSender notificationSender = new NotificationSender(quinoaContext, ConfigProvider.INSTANCE, notificationManager, notificationPrefsManager, notificationChannelCreator);
        NotificationRefresherController notificationRefresherController = new NotificationRefresherController(quinoaContext, ConfigProvider.INSTANCE);
        QuinoaNotificationEventsManager eventsManager = new QuinoaNotificationEventsManager(quinoaContext);

        // One TimeHelper serves both the scheduled service manager and the task, so event
        // timestamps and execution-time records use the same clock.
        return new NotificationAvailabilityCheckerTask(quinoaContext,
                timeHelper,
                scheduledServiceManager,
                sdkManager,
                quinoaNotificationManager,
                ConfigProvider.INSTANCE,
                quinoaNotificationValidator,
                notificationSender,
                notificationRefresherController,
                eventsManager);
    }

    /**
     * Nothing to set up here, since getNotificationAvailabilityCheckerTask builds every dependency
     * on each run.
     */
    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
    }

    @Override
    public void destroyTask() {
    }
}
