/*
 * Runs visit annotation as a GcmNetworkManager task. runTask reads the verification flag from the
 * task extras and loads the sensor config. When a config is present it builds, in turn, an
 * AppContext, an event source, a periodic scheduler, a VisitAnnotatorManager and a
 * VisitAnnotatorTask. It then turns the task's boolean outcome into a GCM result code. Each
 * collaborator comes from a package-private factory method so tests can replace it, and
 * initializeTask and destroyTask do no work.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ParentEventTypes;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.events.EventItemFileDirectory;
import com.talvato.android.quinoa.lib.events.EventItemTypes;
import com.talvato.android.quinoa.lib.events.GenericEventItemSource;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;
import com.talvato.android.quinoa.lib.users.UserDataManager;

/**
 * GcmTaskService for handling Visit Annotation callbacks
 */

public class VisitAnnotatorGcmService extends BaseGcmTaskService {

    /**
     * Simple class name, passed to GenericEventItemSource as the tag of the events this service
     * records.
     */
    public static final String TAG = VisitAnnotatorGcmService.class.getSimpleName();

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
        // not used
    }

    @Override
    public void destroyTask() {
        // not used
    }

    @Override
    public int runTask(TaskParams taskParams) {
        Bundle extras = taskParams.getExtras();
        // Extras can be absent, so a null bundle and a missing key both mean a normal,
        // non-verification run.
        boolean dataCollectionVerification = extras != null
                && extras.getBoolean("data_collection_verification_extra", false);
        // Set on every run from the flag, so tracing is on only during verification runs.
        Tracer.setEnabled(dataCollectionVerification);

        QuinoaContext quinoaContext = getQuinoaContext();
        SensorConfigSettings sensorConfigSettings = loadConfig();
        // Without sensor settings there is no config id for the AppContext, so the job is skipped
        // and still reported as a success.
        if (sensorConfigSettings == null) {
            tracer.trace("No config found visit annotating job skipped.");
            return GcmNetworkManager.RESULT_SUCCESS;
        }
        UserDataManager userDataManager = getUserDataManager(quinoaContext);
        AppContext appContext = getApplicationContext(quinoaContext, sensorConfigSettings, userDataManager);
        GenericEventItemSource eventItemRecorder = new GenericEventItemSource(appContext, TAG);

        PeriodicServiceScheduler periodicServiceScheduler = createPeriodicServiceScheduler(quinoaContext);
        // build reads the config from ConfigProvider again on its own to decide which annotators
        // to include.
        VisitAnnotatorManager visitAnnotatorManager = VisitAnnotatorManager.build(
                quinoaContext,
                eventItemRecorder,
                userDataManager);

        boolean doJobResult = getVisitAnnotatorTask(
                quinoaContext,
                visitAnnotatorManager,
                periodicServiceScheduler).doJob(dataCollectionVerification);

        return doJobResult ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_FAILURE;
    }

    @NonNull
    VisitAnnotatorTask getVisitAnnotatorTask(
            QuinoaContext quinoaContext,
            VisitAnnotatorManager visitAnnotatorManager,
            PeriodicServiceScheduler periodicServiceScheduler) {
        // A new ScheduledServiceManager with a real TimeHelper is made for each task. The task
        // also gets the verification helper and the directory of regular event files.
        ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(
                quinoaContext, new TimeHelper());
        return new VisitAnnotatorTask(
                visitAnnotatorManager,
                DataCollectionVerificationBuilder.build(quinoaContext),
                new EventItemFileDirectory(quinoaContext.getEventDirectory(EventItemTypes.REGULAR)),
                periodicServiceScheduler,
                scheduledServiceManager);
    }

    @VisibleForTesting(otherwise = 0)
    AppContext getApplicationContext(QuinoaContext quinoaContext,
                                     SensorConfigSettings sensorConfigSettings,
                                     UserDataManager userDataManager) {
        // Needs non-null config and user data. The parent event type is fixed to VISIT, and the
        // third-party user id, the advertising id and its limit-tracking flag are copied from the
        // user data manager.
        return new AppContext.Builder(
                sensorConfigSettings.getConfigId(),
                quinoaContext.getAppId(),
                quinoaContext.getAppVersion(),
                userDataManager.getUserId(),
                ParentEventTypes.VISIT)
                .setThirdPartyUserId(userDataManager.getThirdPartyUserId())
                .setAdInfo(userDataManager.getAdUserId(), userDataManager.isLimitAdTrackingEnabled())
                .build();
    }

    @Nullable
    @VisibleForTesting(otherwise = 0)
    SensorConfigSettings loadConfig() {
        ConfigProvider configProvider = ConfigProvider.INSTANCE;
        ConfigSettingsStatusResult configResult = configProvider.getConfigSettingsStatusResult();
        // Null when the provider has no status result yet or the result carries no sensor
        // settings; runTask treats both cases as no config.
        return configResult != null
                ? configResult.getSensorConfigSettings()
                : null;
    }

    @VisibleForTesting(otherwise = 0)
    PeriodicServiceScheduler createPeriodicServiceScheduler(QuinoaContext quinoaContext) {
        // Kept as its own method so tests can substitute the scheduler that the task receives.
        return PeriodicServiceSchedulerBuilder.build(quinoaContext);
    }
}
