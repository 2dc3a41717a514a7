/*
 * Runs one configuration download through ConfigSettingsLoader and then broadcasts the outcome to
 * ConfigDownloadedReceiver. One entry point serves three kinds of run: a regular download, a run
 * that logs device info and checks the SDK state, and a run for a testing feature. The testing
 * feature and the flag decide whether the last execution time is saved and whether the interval
 * trigger is marked. All collaborators come in through the package-private constructor.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.content.Context;
import android.content.Intent;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.jobs.EventTriggerByIntervalController;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.testing.TestingFeatureType;
import com.talvato.android.quinoa.lib.users.UserDataManager;

public class ConfigDownloadTask {
    private static final Tracer TRACER = new Tracer(ConfigDownloadTask.class.getSimpleName());

    private final ScheduledServiceManager scheduledServiceManager;
    private final UserDataManager userDataManager;
    private final ConfigSettingsLoader configSettingsLoader;
    private final ConfigDownloader configDownloader;
    private final EventTriggerByIntervalController eventTriggerByIntervalController;

    private final QuinoaContext quinoaContext;

    // region Constructor

    /* package */ ConfigDownloadTask(QuinoaContext quinoaContext,
                                     ScheduledServiceManager scheduledServiceManager,
                                     UserDataManager userDataManager,
                                     ConfigSettingsLoader configSettingsLoader,
                                     ConfigDownloader configDownloader,
                                     EventTriggerByIntervalController eventTriggerByIntervalController) {

        this.scheduledServiceManager = scheduledServiceManager;
        this.userDataManager = userDataManager;
        this.configSettingsLoader = configSettingsLoader;
        this.configDownloader = configDownloader;
        this.eventTriggerByIntervalController = eventTriggerByIntervalController;

        this.quinoaContext = quinoaContext;
    }

    // endregion

    // region Public methods

    public boolean doJob(TestingFeatureType testingFeatureType, boolean logDeviceInfoAndCheckSdkState) {
        TRACER.trace(logDeviceInfoAndCheckSdkState ? "Starting Logging Device Info" : "Starting Downloading Config");

        // Only a regular run saves the time, meaning one with no testing feature and the flag off.
        // It is saved under ConfigDownloadGcmService.TAG before the download starts, so a failed
        // download still counts as an execution.
        if (shouldLogExecutionTime(testingFeatureType, logDeviceInfoAndCheckSdkState)) {
            scheduledServiceManager.saveLastExecutionTime(ConfigDownloadGcmService.TAG);
        }

        // A null testing feature is passed on as id 0.
        int testingFeatureId = testingFeatureType == null ? 0 : testingFeatureType.getId();
        boolean success = configSettingsLoader.download(userDataManager.getUserId(), testingFeatureId, configDownloader);

        // The broadcast goes out whether or not the download succeeded, and before the interval
        // trigger is marked.
        notifyDownloadCompleted(testingFeatureType, success);

        // The "LogDeviceInfoAndCheckSdkState" trigger is marked only after a successful
        // device-info run with no testing feature. A failed run leaves it unmarked.
        if (testingFeatureType == null && logDeviceInfoAndCheckSdkState && success) {
            eventTriggerByIntervalController.setTriggered("LogDeviceInfoAndCheckSdkState");
        }

        return success;
    }

    // endregion

    // region Private methods

    private void notifyDownloadCompleted(TestingFeatureType testingFeatureType, boolean success) {
        final Context context = quinoaContext.getContext();
        // The intent names the receiver class explicitly, so only ConfigDownloadedReceiver gets
        // it.
        final Intent intent = new Intent(context, ConfigDownloadedReceiver.class);
        intent.putExtra(ConfigDownloadedReceiver.EXTRA_SUCCESS, success);
        // The extra is added only for testing runs. Its key must match the one
        // ConfigDownloadedReceiver checks with hasExtra, and the receiver reads it back with
        // getSerializableExtra.
        if (testingFeatureType != null) {
            intent.putExtra("extra_testing_feature", testingFeatureType);
        }

        context.sendBroadcast(intent);
    }

    private boolean shouldLogExecutionTime(TestingFeatureType testingFeatureType, boolean logDeviceInfoAndCheckSdkState) {
        return testingFeatureType == null && !logDeviceInfoAndCheckSdkState;
    }

    // endregion
}
