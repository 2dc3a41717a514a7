/*
 * The JobScheduler counterpart of ConfigDownloadGcmService for API 22 and up, building the same
 * ConfigDownloadTask graph on each run. Unlike the GCM service, it reads the mode from the
 * presence of an extras key rather than from a tag, and it logs the result instead of returning
 * it. It calls jobFinished itself. rescheduleSelf puts config downloading back on the periodic
 * schedule through a new PeriodicServiceScheduler.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.EventTriggerByIntervalController;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.jobs.SenseJobScheduler;
import com.talvato.android.quinoa.lib.notifications.NotificationChannelCreator;
import com.talvato.android.quinoa.lib.notifications.NotificationPrefsManager;
import com.talvato.android.quinoa.lib.notifications.NotificationSender;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationEventsManager;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationValidator;
import com.talvato.android.quinoa.lib.testing.TestingFeatureType;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import java.io.File;
import java.util.Collections;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class ConfigDownloadJobService extends BaseJobService {

    @Override
    protected void doWork(JobParameters params) {

        PersistableBundle extras = params.getExtras();
        // extras is dereferenced without a null check. A missing key reads as 0 before fromId maps
        // it.
        TestingFeatureType type = TestingFeatureType.fromId(extras.getInt("extra_testing_feature"));
        // A static switch, so tracing turns on or off for more than this job, based on whether a
        // testing feature was resolved.
        Tracer.setEnabled(type != null);

        // Only the key's presence counts, not its value.
        boolean logDeviceInfoAndCheckSdkState = extras.containsKey("LogDeviceInfoAndCheckSdkState");
        boolean result = getConfigDownloadTask(logDeviceInfoAndCheckSdkState).doJob(type, logDeviceInfoAndCheckSdkState);
        logResultRecord(result);
        // Called once doJob returns, whether it succeeded or not, with false so the job is not
        // rescheduled for retry.
        jobFinished(params, false);
    }

    @Override
    protected boolean stopWork(JobParameters params) {
        return false;
    }

    @Override
    protected void rescheduleSelf(JobParameters params) {
        // createPeriodicServiceScheduler is inherited and is separate from the scheduler that
        // getConfigDownloadTask builds.
        PeriodicServiceScheduler periodicServiceScheduler = createPeriodicServiceScheduler();
        periodicServiceScheduler.scheduleConfigDownloading();
    }

    /**
     * Builds a new object graph on every call. The loader and the downloader get separate
     * QuinoaNotificationManager and SdkManager instances.
     */
    @VisibleForTesting
    ConfigDownloadTask getConfigDownloadTask(boolean isLogDeviceInfoAndCheckSdkState) {
        QuinoaContext quinoaContext = getQuinoaContext();

        TimeHelper timeHelper = new TimeHelper();
        SdkManager sdkManager = new SdkManager(quinoaContext);

        ScheduledServiceManager scheduledServiceManager =
                new ScheduledServiceManager(quinoaContext, timeHelper);
        GcmNetworkManager gcmNetworkManager = quinoaContext.getGcmNetworkManager();
        QuinoaNotificationManager quinoaNotificationManager =
                new QuinoaNotificationManager(quinoaContext, new QuinoaNotificationValidator());
        SenseJobScheduler jobScheduler =
                SenseJobScheduler.buildForPeriodicServices(quinoaContext);
        PeriodicServiceScheduler periodicServiceScheduler =
                PeriodicServiceSchedulerBuilder.build(quinoaContext, gcmNetworkManager,
                        scheduledServiceManager, quinoaNotificationManager, jobScheduler);
        QuinoaNotificationValidator notificationValidator = new QuinoaNotificationValidator();
        NotificationPrefsManager notificationPrefsManager = new NotificationPrefsManager(quinoaContext);
        NotificationManager systemNotificationManager = quinoaContext.getNotificationManager();
        NotificationChannelCreator notificationChannelCreator = new NotificationChannelCreator(systemNotificationManager);
        NotificationSender notificationSender = new NotificationSender(quinoaContext,
                ConfigProvider.INSTANCE, systemNotificationManager, notificationPrefsManager,
                notificationChannelCreator);
        QuinoaNotificationEventsManager notificationEventsManager =
                new QuinoaNotificationEventsManager(quinoaContext);
        File filesDirectory = new File(quinoaContext.getFilesDirectoryPath());
        // Writes settings to sense-config.json under the app files directory, using the scheduler
        // and notification objects built above.
        ConfigSettingsLoader configSettingsLoader =
                new ConfigSettingsLoader(new ConfigFileWriter(),
                        periodicServiceScheduler, quinoaNotificationManager, filesDirectory,
                        "sense-config.json", jobScheduler, ConfigProvider.INSTANCE,
                        notificationValidator, notificationSender, quinoaContext,
                        notificationEventsManager, timeHelper, sdkManager);

        // Receives an empty list as its first argument and the same mode flag that doJob gets.
        ConfigDownloader configDownloader =
                new ConfigDownloader(Collections.emptyList(), quinoaContext,
                new QuinoaNotificationManager(quinoaContext, new QuinoaNotificationValidator()),
                new SdkManager(quinoaContext),
                isLogDeviceInfoAndCheckSdkState);
        EventTriggerByIntervalController eventTriggerByIntervalController = new EventTriggerByIntervalController(quinoaContext, timeHelper);

        UserDataManager userDataManager = new UserDataManager(quinoaContext);

        return new ConfigDownloadTask(quinoaContext, scheduledServiceManager, userDataManager,
                configSettingsLoader, configDownloader, eventTriggerByIntervalController);
    }
}
