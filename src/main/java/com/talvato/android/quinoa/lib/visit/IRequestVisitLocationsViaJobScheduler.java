package com.talvato.android.quinoa.lib.visit;

/**
 * What runs a visit's post-visit work: told when the sensors finish, and asked to stop location updates.
 */
public interface IRequestVisitLocationsViaJobScheduler {
    void finish();

    void setSensorController(PostVisitSensorsController postVisitSensorsController);

    void stopLocationUpdates();
}
