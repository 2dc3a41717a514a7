package com.talvato.android.quinoa.lib.testing;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.playservices.location.LocationClientHandlerV3;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;
import com.talvato.android.quinoa.lib.verification.VerificationLocationCallback;
import com.talvato.android.quinoa.lib.verification.VerificationLocationPuller;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

public final class DataCollectionVerificationBuilder {
    private DataCollectionVerificationBuilder() {
    }

    /**
     * Each null argument is replaced with a default built from the context.
     *
     * @throws GooglePlayServicesNotAvailableException when the location pull cannot be made
     */
    public static DataCollectionVerification build(QuinoaContext quinoaContext, PeriodicServiceScheduler periodicServiceScheduler,
                                                   VisitDetector visitDetector, FakeVisitGenerator fakeVisitGenerator,
                                                   VerificationLocationPuller verificationLocationPuller,
                                                   TestingConstraint... testingConstraints) throws GooglePlayServicesNotAvailableException {
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(quinoaContext.getContext());
        if (availability != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(availability);
        }
        return new DataCollectionVerification(quinoaContext,
                periodicServiceScheduler != null ? periodicServiceScheduler : PeriodicServiceSchedulerBuilder.build(quinoaContext),
                visitDetector != null ? visitDetector : VisitDetectorBuilder.build(quinoaContext),
                fakeVisitGenerator != null ? fakeVisitGenerator : new FakeVisitGenerator(),
                verificationLocationPuller != null ? verificationLocationPuller : new VerificationLocationPuller(quinoaContext,
                        LocationClientHandlerV3.getInstance(), new VerificationLocationCallback(quinoaContext)),
                testingConstraints);
    }

    /** The verification of a run already under way, whose constraints were checked when it started. */
    public static DataCollectionVerification build(QuinoaContext quinoaContext) {
        return build(quinoaContext, null, null, null, null);
    }

    /** The same, with the given parts; without constraints to check. */
    public static DataCollectionVerification build(QuinoaContext quinoaContext, PeriodicServiceScheduler periodicServiceScheduler,
                                                   VisitDetector visitDetector, FakeVisitGenerator fakeVisitGenerator,
                                                   VerificationLocationPuller verificationLocationPuller) {
        try {
            return build(quinoaContext, periodicServiceScheduler, visitDetector, fakeVisitGenerator, verificationLocationPuller,
                    new TestingConstraint[0]);
        } catch (GooglePlayServicesNotAvailableException e) {
            throw new IllegalStateException(e);
        }
    }
}
