/*
 * A GCM network task that runs one configuration download per invocation and reports
 * RESULT_SUCCESS or RESULT_FAILURE from the task's boolean. Each run builds a fresh
 * ConfigDownloadTask together with its schedulers, notification helpers, config loader and
 * downloader. The task extras pick the testing feature, which also switches tracing, and the task
 * tag picks the LogDeviceInfoAndCheckSdkState mode that both the downloader and doJob receive.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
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

public class ConfigDownloadGcmService extends BaseGcmTaskService {

    public static final String TAG = ConfigDownloadGcmService.class.getSimpleName();

    /**
     * Needs no setup, since getConfigDownloadTask builds every dependency on each run.
     */
    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
        // no-op
    }

    @Override
    public int runTask(TaskParams taskParams) {
        TestingFeatureType type = null;
        Bundle extras = taskParams.getExtras();
        if (extras != null) {
            // A missing key reads as 0 from Bundle.getInt, and fromId maps the id, possibly to
            // null. With null extras the type stays null.
            type = TestingFeatureType.fromId(extras.getInt("extra_testing_feature"));
        }
        // Tracer.setEnabled is a static switch, so this turns tracing on or off beyond this task,
        // based only on whether a testing feature was resolved.
        Tracer.setEnabled(type != null);

        // A substring match, so any tag containing this text enables the mode.
        boolean logDeviceInfoAndCheckSdkState = taskParams.getTag().contains("LogDeviceInfoAndCheckSdkState");
        boolean success = getConfigDownloadTask(logDeviceInfoAndCheckSdkState).doJob(type, logDeviceInfoAndCheckSdkState);
        return success ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_FAILURE;
    }

    @Override
    public void destroyTask() {
        // no-op
    }

    /**
     * Builds a new object graph on every call, with nothing cached between runs. The loader and
     * the downloader get separate QuinoaNotificationManager and SdkManager instances.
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
        // The same scheduler, notification manager and job scheduler instances go into the
        // ConfigSettingsLoader below, so the settings it loads act on them.
        PeriodicServiceScheduler periodicServiceScheduler =
                PeriodicServiceSchedulerBuilder.build(quinoaContext, gcmNetworkManager,
                        scheduledServiceManager, quinoaNotificationManager, jobScheduler);
        File filesDirectory = new File(quinoaContext.getFilesDirectoryPath());
        QuinoaNotificationValidator notificationValidator = new QuinoaNotificationValidator();
        NotificationPrefsManager notificationPrefsManager = new NotificationPrefsManager(quinoaContext);
        NotificationManager systemNotificationManager = quinoaContext.getNotificationManager();
        NotificationChannelCreator notificationChannelCreator = new NotificationChannelCreator(systemNotificationManager);
        NotificationSender notificationSender = new NotificationSender(quinoaContext,
                ConfigProvider.INSTANCE, systemNotificationManager, notificationPrefsManager,
                notificationChannelCreator);
        QuinoaNotificationEventsManager notificationEventsManager =
                new QuinoaNotificationEventsManager(quinoaContext);
        // Loads settings through ConfigFileWriter into sense-config.json under the app files
        // directory.
        ConfigSettingsLoader configSettingsLoader =
                new ConfigSettingsLoader(new ConfigFileWriter(),
                        periodicServiceScheduler, quinoaNotificationManager, filesDirectory,
                        "sense-config.json", jobScheduler, ConfigProvider.INSTANCE,
                        notificationValidator, notificationSender, quinoaContext,
                        notificationEventsManager, timeHelper, sdkManager);
        // Receives an empty list as its first argument and the same mode flag that doJob gets.
        ConfigDownloader downloader =
                new ConfigDownloader(Collections.emptyList(),
                quinoaContext, new QuinoaNotificationManager(quinoaContext, new QuinoaNotificationValidator()),
                new SdkManager(quinoaContext),
                isLogDeviceInfoAndCheckSdkState);
        EventTriggerByIntervalController eventTriggerByIntervalController = new EventTriggerByIntervalController(quinoaContext, timeHelper);

        UserDataManager userDataManager = new UserDataManager(quinoaContext);

        // The ScheduledServiceManager passed here is the same one the PeriodicServiceScheduler was
        // built with.
        return new ConfigDownloadTask(quinoaContext, scheduledServiceManager, userDataManager,
                configSettingsLoader, downloader, eventTriggerByIntervalController);
    }
}
