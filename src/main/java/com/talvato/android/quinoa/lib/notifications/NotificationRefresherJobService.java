/*
 * Runs the same notification refresh as a JobScheduler job, for API 22 and up. doWork runs the
 * task and then calls jobFinished without asking for a retry. stopWork returns false, so a run
 * stopped by the system is not retried. rescheduleSelf asks the periodic scheduler to schedule the
 * refresher again. The task is put together exactly as in the GCM service.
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

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class NotificationRefresherJobService extends BaseJobService {

    @Override
    protected void doWork(final JobParameters jobParameters) {
        getNotificationRefresherTask().doJob();
        // Passing false tells JobScheduler not to retry this run with backoff, even when doJob
        // skipped sending.
        jobFinished(jobParameters, false);
    }

    @Override
    protected boolean stopWork(JobParameters jobParameters) {
        // Returning false tells JobScheduler not to reschedule the job after the system stops it.
        return false;
    }

    @Override
    protected void rescheduleSelf(JobParameters jobParameters) {
        // Uses the periodic scheduler from the base class to queue the next refresher run.
        createPeriodicServiceScheduler().scheduleNotificationRefresher();
    }

    @VisibleForTesting
    NotificationRefresherTask getNotificationRefresherTask() {
        QuinoaContext quinoaContext = getQuinoaContext();
        TimeHelper timeHelper = new TimeHelper();
        SdkManager sdkManager = new SdkManager(quinoaContext);
        QuinoaNotificationValidator notificationValidator = new QuinoaNotificationValidator();
        QuinoaNotificationManager notificationManager = new QuinoaNotificationManager(quinoaContext, notificationValidator);

        NotificationManager systemNotificationManager = quinoaContext.getNotificationManager();

        NotificationPrefsManager notificationPrefsManager = new NotificationPrefsManager(quinoaContext);
        NotificationChannelCreator notificationChannelCreator =
                new NotificationChannelCreator(systemNotificationManager);

        NotificationSender notificationSender = new NotificationSender(quinoaContext, ConfigProvider.INSTANCE, systemNotificationManager, notificationPrefsManager, notificationChannelCreator);

        NotificationRefresherController notificationRefresherController = new NotificationRefresherController(quinoaContext, ConfigProvider.INSTANCE);
        QuinoaNotificationEventsManager quinoaNotificationEventsManager = new QuinoaNotificationEventsManager(quinoaContext);

        return new NotificationRefresherTask(timeHelper, sdkManager, notificationManager, ConfigProvider.INSTANCE,
                notificationValidator, notificationSender, notificationRefresherController,
                quinoaNotificationEventsManager);
    }

}
