/*
 * Runs SDK-start work through GCM Network Manager. Initialising the task reschedules every
 * periodic service, and each run enables data gathering and reports success. Both paths build a
 * fresh SdkStartTask from a GCM-backed scheduler, a visit detector controller, the sensor settings
 * from the current config if one is loaded, and an advertising-info checker. No state is kept
 * between calls.
 */
package com.talvato.android.quinoa.lib;

import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.users.AdvertisingInfoChecker;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;
import com.talvato.android.quinoa.lib.visit.VisitDetectorController;

/**
 * GCM Network Manager service for starting the SDK. Reschedules all services on initialization
 * and enables gathering when run.
 */
public class SdkStartGcmService extends BaseGcmTaskService {

    /**
     * The tag identifying this task service.
     */
    public static final String TAG = "SdkStartGcmService";

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
        tracer.trace("Google Play Services or app is updated: rescheduling all services");
        SdkStartTask sdkStartTask = getSdkStartTask(quinoaContext);

        sdkStartTask.rescheduleServices();
    }

    @Override
    public void destroyTask() {

    }

    @Override
    public int runTask(TaskParams taskParams) {
        SdkStartTask sdkStartTask = getSdkStartTask(getQuinoaContext());

        sdkStartTask.enableGathering();

        // Success is reported without condition, so GCM Network Manager does not retry this run.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @VisibleForTesting(otherwise = 0)
    SdkStartTask getSdkStartTask(QuinoaContext quinoaContext) {
        PeriodicServiceScheduler serviceScheduler = PeriodicServiceSchedulerBuilder.build(quinoaContext,
                quinoaContext.getGcmNetworkManager(), null, null, null);
        VisitDetector visitDetector = VisitDetectorBuilder.build(quinoaContext);
        VisitDetectorController visitDetectorController = new VisitDetectorController(visitDetector);

        // The config may not be loaded yet; a null status passes null sensor settings to the task.
        ConfigSettingsStatusResult statusResult = ConfigProvider.INSTANCE.getConfigSettingsStatusResult();
        SensorConfigSettings sensorConfigSettings = statusResult != null ? statusResult.getSensorConfigSettings() : null;

        AdvertisingInfoChecker advertisingInfoChecker = new AdvertisingInfoChecker(quinoaContext,
                new DeviceServices(quinoaContext),
                new UserDataManager(quinoaContext));

        return new SdkStartTask(serviceScheduler, visitDetectorController, sensorConfigSettings, advertisingInfoChecker);
    }
}
