/*
 * Drives a data-collection check that reports its progress through notifications. proceed() asks
 * the scheduler for an immediate config download tagged DATA_COLLECTION. triggerLocationPulling
 * and triggerFakeVisit then pull a location, or feed a generated departure visit into the visit
 * detector with this object as the location requester. finish() asks for an immediate visit
 * annotation. Every message goes through showNotification, which logs it and posts it under the
 * single NOTIFICATION_ID.
 */
package com.talvato.android.quinoa.lib.testing;

import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.notifications.NotificationHelper;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;
import com.talvato.android.quinoa.lib.verification.VerificationLocationPuller;
import com.talvato.android.quinoa.lib.visit.DetectType;
import com.talvato.android.quinoa.lib.visit.IRequestVisitLocationsViaJobScheduler;
import com.talvato.android.quinoa.lib.visit.NotifyVisitRequest;
import com.talvato.android.quinoa.lib.visit.PostVisitSensorsController;
import com.talvato.android.quinoa.lib.visit.Visit;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitLocationRequest;
import com.talvato.android.quinoa.lib.visit.VisitType;

/**
 * This class provides a set of data collection verification functionality.
 *
 */
public class DataCollectionVerification extends TestingFeature implements IRequestVisitLocationsViaJobScheduler {

    private static final Tracer TRACER = new Tracer(DataCollectionVerification.class.getSimpleName());

    public static final String EXTRA_TESTING = "data_collection_verification_extra";
    @VisibleForTesting
    static final int LOCATION_REQUEST_INTERVAL_SECS = 10;
    public static final String EXTRA_FORCED = "data_collection_force_upload_extra";
    /**
     * Shared by every message this class posts, so they all use one notification slot.
     */
    public static final int NOTIFICATION_ID = 888125;

    private final QuinoaContext quinoaContext;
    private final PeriodicServiceScheduler periodicServiceScheduler;
    private final VisitDetector visitDetector;
    private final VerificationLocationPuller verificationLocationPuller;
    private final FakeVisitGenerator fakeVisitGenerator;

    /**
     * Package-private; the constraints go to TestingFeature unchanged, and the other collaborators
     * are only stored for later calls.
     */
    DataCollectionVerification(QuinoaContext quinoaContext, PeriodicServiceScheduler periodicServiceScheduler,
                               VisitDetector visitDetector, FakeVisitGenerator fakeVisitGenerator, VerificationLocationPuller verificationLocationPuller, TestingConstraint... testingConstraints) {
        super(testingConstraints);
        this.verificationLocationPuller = verificationLocationPuller;
        this.quinoaContext = quinoaContext;
        this.periodicServiceScheduler = periodicServiceScheduler;
        this.visitDetector = visitDetector;
        this.fakeVisitGenerator = fakeVisitGenerator;
    }

    @Override
    protected void proceed() {
        // The download is tagged with DATA_COLLECTION, and the notification is posted as
        // auto-cancelled.
        periodicServiceScheduler.triggerInstantConfigDownloading(TestingFeatureType.DATA_COLLECTION);
        showNotification("Configuration downloading...", true);
    }

    public void triggerLocationPulling() {
        showNotification("Pulling location...", true);
        verificationLocationPuller.triggerLocationPulling();
    }

    public void triggerFakeVisit() {
        // The current wall-clock time is the timestamp the fake visit is generated for.
        long timestamp = System.currentTimeMillis();
        Visit visit = fakeVisitGenerator.generate(timestamp);

        // The request holds the 10-second interval first, then one minute, then one second, and
        // marks the visit as a VERIFICATION-detected DEPARTURE.
        VisitLocationRequest visitLocationRequest = new VisitLocationRequest(
                TimeConstants.SECOND.numMs(LOCATION_REQUEST_INTERVAL_SECS),
                TimeConstants.MINUTE.numMs(),
                TimeConstants.SECOND.numMs(),
                DetectType.VERIFICATION,
                VisitType.DEPARTURE);

        // Passing this as the requester means the detector calls back into setSensorController and
        // stopLocationUpdates, which do nothing here.
        NotifyVisitRequest notifyVisitRequest = new NotifyVisitRequest(
                visit,
                this,
                visitLocationRequest);

        visitDetector.notify(notifyVisitRequest);
    }

    public void showNotification(String message, boolean shouldBeAutoCancelled) {
        TRACER.traceProductionDebugLog(message);
        NotificationHelper.showNotification(quinoaContext, NOTIFICATION_ID, "Data collection verification", message, shouldBeAutoCancelled, Sense360Testing.TESTING_NOTIFY_CHANNEL_ID);
    }

    @Override
    public void finish() {
        // Asks for an immediate visit annotation with the flag set to true.
        periodicServiceScheduler.triggerInstantVisitAnnotating(true);
    }

    @Override
    public void setSensorController(PostVisitSensorsController postVisitSensorsController) {
        // not needed for verification
    }

    @Override
    public void stopLocationUpdates() {
        // not needed for verification
    }
}
