/*
 * JobScheduler counterpart of the GCM availability checker, limited to API 22 and up. doWork
 * builds a new NotificationAvailabilityCheckerTask, runs doJob synchronously and then ends the
 * job. rescheduleSelf queues the next check through the periodic service scheduler. The dependency
 * graph matches the GCM service's, so both paths validate, send and record events in the same way.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.BaseJobService;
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
@RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class NotificationAvailabilityCheckerJobService extends BaseJobService {

    @Override
    protected void doWork(JobParameters jobParameters) {
        getNotificationAvailabilityCheckerTask().doJob();
        // The check has fully finished by this point, so the job is closed at once; false tells
        // JobScheduler not to retry it, even when doJob skipped sending.
        jobFinished(jobParameters, false);
    }

    @Override
    protected void rescheduleSelf(JobParameters jobParameters) {
        // The next run is queued through the base class's scheduler rather than through a retry
        // from jobFinished.
        createPeriodicServiceScheduler().scheduleNotificationAvailabilityChecker();
    }

    @Override
    protected boolean stopWork(JobParameters jobParameters) {
        // do nothing as it finishes immediately anyway
        return false;
    }

    /**
     * Each call builds a new object graph, and tests can override this hook to return a mock task.
     */
    @VisibleForTesting
    NotificationAvailabilityCheckerTask getNotificationAvailabilityCheckerTask() {
        QuinoaContext quinoaContext = getQuinoaContext();
        QuinoaNotificationValidator quinoaNotificationValidator = new QuinoaNotificationValidator();
        // One validator instance is shared by the notification manager and the task, so loading
        // and checking use the same rules.
        QuinoaNotificationManager quinoaNotificationManager = new QuinoaNotificationManager(quinoaContext, quinoaNotificationValidator);
        TimeHelper timeHelper = new TimeHelper();
        ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(quinoaContext, timeHelper);
        NotificationManager notificationManager = quinoaContext.getNotificationManager();
        NotificationPrefsManager notificationPrefsManager = new NotificationPrefsManager(quinoaContext);
        NotificationChannelCreator notificationChannelCreator = new NotificationChannelCreator(notificationManager);
        // ConfigProvider.INSTANCE is the single config source passed to the sender, the refresher
        // controller and the task.
        NotificationSender notificationSender = new NotificationSender(quinoaContext, ConfigProvider.INSTANCE, notificationManager, notificationPrefsManager, notificationChannelCreator);
        NotificationRefresherController notificationRefresherController = new NotificationRefresherController(quinoaContext, ConfigProvider.INSTANCE);
        QuinoaNotificationEventsManager eventsManager = new QuinoaNotificationEventsManager(quinoaContext);
        SdkManager sdkManager = new SdkManager(quinoaContext);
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
}
