package com.talvato.android.quinoa.lib;

import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.users.AdvertisingInfoChecker;
import com.talvato.android.quinoa.lib.visit.VisitDetectorController;

/**
 * The work of the SDK start job: schedules the periodic jobs, starts the visit detector with the
 * stored config and checks the advertising info.
 */
public class SdkStartTask {
    private final PeriodicServiceScheduler periodicServiceScheduler;
    private final VisitDetectorController visitDetectorController;
    private final SensorConfigSettings sensorConfigSettings;
    private final AdvertisingInfoChecker advertisingInfoChecker;

    public SdkStartTask(PeriodicServiceScheduler periodicServiceScheduler, VisitDetectorController visitDetectorController,
                        SensorConfigSettings sensorConfigSettings, AdvertisingInfoChecker advertisingInfoChecker) {
        this.periodicServiceScheduler = periodicServiceScheduler;
        this.visitDetectorController = visitDetectorController;
        this.sensorConfigSettings = sensorConfigSettings;
        this.advertisingInfoChecker = advertisingInfoChecker;
    }

    public void enableGathering() {
        periodicServiceScheduler.enableAll();
        visitDetectorController.startVisitDetector(sensorConfigSettings);
        advertisingInfoChecker.checkAdInfo();
    }

    /** Schedules the periodic jobs again, which Play services drops when it or the app is updated. */
    public void rescheduleServices() {
        periodicServiceScheduler.enableAll();
    }
}
