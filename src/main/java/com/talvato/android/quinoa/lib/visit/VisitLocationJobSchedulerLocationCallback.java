/*
 * Receives fused location results for a job-based pull and turns them into job lifecycle calls on
 * the requestor. Each last location goes to VisitLocationProcessor. When the result's stop flag is
 * set, location updates are stopped, and the job is finished unless the result is TRIGGERED_VISIT.
 * Losing location availability stops updates and finishes the job at once. The static builder
 * produces the matching LocationRequest, and equals, hashCode and toString cover the four
 * constructor fields.
 */
package com.talvato.android.quinoa.lib.visit;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.talvato.android.quinoa.lib.Tracer;

class VisitLocationJobSchedulerLocationCallback extends LocationCallback {

  private static final Tracer TRACER = new Tracer(VisitLocationJobSchedulerLocationCallback.class.getSimpleName());

  private final IRequestVisitLocationsViaJobScheduler visitLocationRequestor;
  private final VisitLocationProcessor visitLocationProcessor;
  private final String detectType;
  private final String visitType;

  VisitLocationJobSchedulerLocationCallback(IRequestVisitLocationsViaJobScheduler requestor,
      VisitLocationProcessor visitLocationProcessor, String detectType, String visitType) {
    this.visitLocationRequestor = requestor;
    this.visitLocationProcessor = visitLocationProcessor;
    this.detectType = detectType;
    this.visitType = visitType;
  }

  /**
   * The interval and fastest interval are equal, so updates arrive no faster than
   * locRequestIntervalMs; the request lapses after locRequestExpirationMs. For example, 60000 and
   * 10000 allow roughly six updates at balanced power accuracy.
   */
  static LocationRequest buildLocationRequest(long locRequestExpirationMs,
      long locRequestIntervalMs) {
    LocationRequest locationRequest = LocationRequest.create();
    locationRequest.setExpirationDuration(locRequestExpirationMs);
    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    locationRequest.setFastestInterval(locRequestIntervalMs);
    locationRequest.setInterval(locRequestIntervalMs);
    return locationRequest;
  }

  @Override
  public void onLocationResult(LocationResult locationResult) {
    // Used as the result when the batch holds no location, so the stop check below still has a
    // value.
    VisitLocationUpdateResult updateResult = VisitLocationUpdateResult.EMPTY_LOCATION;
    Location location = locationResult.getLastLocation();
    if (location == null) {
      TRACER.traceWarning("No location received");
    } else {
      // The requestor is passed along so the visit detector can reach this job.
      updateResult = visitLocationProcessor.processLocation(
          new VisitLocationUpdate(location, visitLocationRequestor), detectType, visitType);
    }

    if (updateResult.stopVisitLocationUpdates) {
      TRACER.trace("acceptable location");
      visitLocationRequestor.stopLocationUpdates();

      // A triggered visit stops updates but keeps the job open; every other stopping result
      // finishes the job immediately.
      if (updateResult != VisitLocationUpdateResult.TRIGGERED_VISIT) {
        visitLocationRequestor.finish();
      }
    } else {
      TRACER.trace("NO acceptable location");
    }
  }

  @Override
  public void onLocationAvailability(LocationAvailability locationAvailability) {
    // An availability report only acts when location is unavailable; an available report does
    // nothing.
    if (!locationAvailability.isLocationAvailable()) {
      TRACER.traceWarning("No location available, finishing job");
      visitLocationRequestor.stopLocationUpdates();
      visitLocationRequestor.finish();
    }
  }

  @Override
  public int hashCode() {
    // The usual 31-multiplier combination over the same four fields that equals compares, with
    // null contributing 0.
    int result = detectType != null ? detectType.hashCode() : 0;
    result = 31 * result + (visitType != null ? visitType.hashCode() : 0);
    result = 31 * result + (visitLocationProcessor != null ? visitLocationProcessor.hashCode() : 0);
    result = 31 * result + (visitLocationRequestor != null ? visitLocationRequestor.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof VisitLocationJobSchedulerLocationCallback)) {
      return false;
    }

    VisitLocationJobSchedulerLocationCallback that = (VisitLocationJobSchedulerLocationCallback) o;

    // Fields are compared null-safely: two nulls are equal, and null against non-null is not.
    if (detectType != null ? !detectType.equals(that.detectType) : that.detectType != null) {
      return false;
    }
    if (visitType != null ? !visitType.equals(that.visitType) : that.visitType != null) {
      return false;
    }
    if (visitLocationProcessor != null ? !visitLocationProcessor.equals(that.visitLocationProcessor)
        : that.visitLocationProcessor != null) {
      return false;
    }
    // The requestor and processor are compared with their own equals, which may be identity.
    return visitLocationRequestor != null ? visitLocationRequestor.equals(that.visitLocationRequestor)
        : that.visitLocationRequestor == null;

  }

  @Override
  public String toString() {
    return "VisitLocationJobSchedulerLocationCallback{" +
        "detectType='" + detectType + '\'' +
        ", visitType='" + visitType + '\'' +
        ", visitLocationProcessor=" + visitLocationProcessor +
        ", visitLocationRequestor=" + visitLocationRequestor +
        "} " + super.toString();
  }
}
