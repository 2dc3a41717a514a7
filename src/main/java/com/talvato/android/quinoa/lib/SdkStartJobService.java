/*
 * Runs SDK-start work through JobScheduler on API 22 and later. Each job builds a fresh
 * SdkStartTask, enables gathering, logs a success record and finishes without asking for a retry.
 * Rescheduling goes through the service controller's scheduleSdkStart rather than JobScheduler's
 * own retry. The task is built the same way as in SdkStartGcmService, including a scheduler backed
 * by the GCM network manager.
 */
package com.talvato.android.quinoa.lib;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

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
 * Job service that starts the SDK and enables data gathering.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class SdkStartJobService extends BaseJobService {

    @Override
    protected boolean stopWork(JobParameters params) {
        // Returning false tells JobScheduler not to reschedule the job if it is stopped before it
        // finishes.
        return false;
    }

    @Override
    protected void doWork(JobParameters params) {
        SdkStartTask sdkStartTask = getSdkStartTask(getQuinoaContext());
        sdkStartTask.enableGathering();
        // The success record is written only after enableGathering returns normally.
        logResultRecord(true);
        // The job is finished with no reschedule requested, so JobScheduler will not run it again
        // on its own.
        jobFinished(params, false);
    }

    @Override
    protected void rescheduleSelf(JobParameters params) {
        QuinoaContext quinoaContext = getQuinoaContext();
        // A new SDK start is scheduled through the service controller for the current context.
        getServiceController(quinoaContext).scheduleSdkStart();
    }


    @VisibleForTesting(otherwise = 0)
    SdkStartTask getSdkStartTask(QuinoaContext quinoaContext) {
        // The scheduler is backed by the GCM network manager even on this JobScheduler path.
        PeriodicServiceScheduler serviceScheduler = PeriodicServiceSchedulerBuilder.build(quinoaContext,
                quinoaContext.getGcmNetworkManager(), null, null, null);
        VisitDetector visitDetector = VisitDetectorBuilder.build(quinoaContext);
        VisitDetectorController visitDetectorController = new VisitDetectorController(visitDetector);

        // A null config status passes null sensor settings to the task, as in the GCM service.
        ConfigSettingsStatusResult statusResult = ConfigProvider.INSTANCE.getConfigSettingsStatusResult();
        SensorConfigSettings sensorConfigSettings = statusResult != null ? statusResult.getSensorConfigSettings() : null;

        AdvertisingInfoChecker advertisingInfoChecker = new AdvertisingInfoChecker(quinoaContext,
                new DeviceServices(quinoaContext),
                new UserDataManager(quinoaContext));


        return new SdkStartTask(serviceScheduler, visitDetectorController, sensorConfigSettings, advertisingInfoChecker);
    }
}
