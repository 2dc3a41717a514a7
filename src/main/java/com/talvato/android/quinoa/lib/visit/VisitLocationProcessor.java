/*
 * Decides what a single visit location means and returns a VisitLocationUpdateResult for the
 * caller. It first records whether the location is in the United States, then rejects unknown
 * detect or visit type names. Next it validates the location. VERIFICATION is checked before any
 * location status, so a fake visit fires even for a bad location. Bad area, too-fast and
 * bad-accuracy results are logged and returned. Only LOCATION with LOCATION_OK reaches the visit
 * detector, and anything else is reported as invalid details.
 */
package com.talvato.android.quinoa.lib.visit;

import android.content.Intent;
import android.location.Location;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.BadAreaIntentService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.events.GenericEventData;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class VisitLocationProcessor {

  /**
   * One tracer per class; all instances log under the class name.
   */
  private static final Tracer TRACER = new Tracer(VisitLocationProcessor.class.getSimpleName());

  private final UserDataManager userDataManager;
  private final VisitDetector visitDetector;
  private final BadAreaLocationValidator badAreaLocationValidator;
  private final MainVisitLocationValidator mainVisitLocationValidator;
  private final DataCollectionVerification dataCollectionVerification;
  private final GeneralEventLogger generalEventLogger;
  private final QuinoaContext quinoaContext;

  /**
   * Each reason string is sent as the "reason" value of a VISIT_LOCATION_BLOCKED event.
   */
  @VisibleForTesting
  static final String REASON_INVALID_DETECT_TYPE = "invalid_detect_type";
  @VisibleForTesting
  static final String REASON_INVALID_REGISTER_VISIT_TYPE = "invalid_register_visit_type";
  @VisibleForTesting
  static final String REASON_NOT_IN_USA = "not_in_USA";
  @VisibleForTesting
  static final String REASON_TWO_LOCATION_UPDATES = "two_location_updates";

  VisitLocationProcessor(UserDataManager userDataManager, VisitDetector visitDetector,
      BadAreaLocationValidator badAreaLocationValidator,
      MainVisitLocationValidator mainVisitLocationValidator,
      DataCollectionVerification dataCollectionVerification, GeneralEventLogger generalEventLogger,
      QuinoaContext quinoaContext) {
    this.userDataManager = userDataManager;
    this.visitDetector = visitDetector;
    this.badAreaLocationValidator = badAreaLocationValidator;
    this.mainVisitLocationValidator = mainVisitLocationValidator;
    this.dataCollectionVerification = dataCollectionVerification;
    this.generalEventLogger = generalEventLogger;
    this.quinoaContext = quinoaContext;
  }

  /**
   * Static so that callers without a processor instance, like VisitLocationIntentService, can log
   * the same event; the map holds exactly one "reason" entry.
   */
  static void logLocationBlockedEvent(GeneralEventLogger generalEventLogger, String reason) {
    Map<String, String> errorMap = new HashMap<>();
    errorMap.put("reason", reason);
    generalEventLogger.log(new GenericEventData(new Date(), EventTypes.VISIT_LOCATION_BLOCKED, errorMap), false);
  }

  VisitLocationUpdateResult processLocation(VisitLocationUpdate visitLocationUpdate, String detectType,
      String visitType) {
    Location location = visitLocationUpdate.getLocation();
    // Runs before the type checks, so even a rejected request still updates the stored United
    // States state.
    userDataManager.updateIsInUnitedStateFromLocation(location, badAreaLocationValidator);

    TRACER.trace("Detect type is set to " + detectType);
    DetectType parsedDetectType = DetectType.fromName(detectType);
    // A null or unknown name yields null from fromName here, which blocks the update and returns
    // INVALID_DETAILS.
    if (parsedDetectType == null) {
      String errorMessage = "Received invalid detect type: " + detectType;
      TRACER.traceError(new IllegalStateException(errorMessage));
      logLocationBlockedEvent(generalEventLogger, REASON_INVALID_DETECT_TYPE);
      return VisitLocationUpdateResult.INVALID_DETAILS;
    }

    TRACER.trace("Register visit type is set to " + visitType);
    if (VisitType.fromName(visitType) == null) {
      String errorMessage = "Received invalid register visit type: " + visitType;
      TRACER.traceError(new IllegalStateException(errorMessage));
      logLocationBlockedEvent(generalEventLogger, REASON_INVALID_REGISTER_VISIT_TYPE);
      return VisitLocationUpdateResult.INVALID_DETAILS;
    }

    // Validation runs for every accepted type, including VERIFICATION, whose result ignores the
    // status.
    VisitLocationStatus locationStatus = mainVisitLocationValidator.validate(
        location, visitDetector);

    // Verification runs trigger a fake visit and return TRIGGERED_VISIT, which keeps the job
    // callback from finishing its job.
    if (parsedDetectType == DetectType.VERIFICATION) {
      dataCollectionVerification.triggerFakeVisit();
      return VisitLocationUpdateResult.TRIGGERED_VISIT;
    } else if (locationStatus == VisitLocationStatus.BAD_AREA) {
      TRACER.traceWarning("Location not in USA, blocking.");
      logLocationBlockedEvent(generalEventLogger, REASON_NOT_IN_USA);
      sendBadAreaIntentToStopSdk();
      return VisitLocationUpdateResult.BAD_AREA;
    } else if (locationStatus == VisitLocationStatus.MIN_INTERVAL_VIOLATION) {
      TRACER.traceError(new IllegalStateException("Two consecutive location updates"));
      logLocationBlockedEvent(generalEventLogger, REASON_TWO_LOCATION_UPDATES);
      return VisitLocationUpdateResult.TOO_FAST_UPDATE;
    } else if (locationStatus == VisitLocationStatus.BAD_ACCURACY) {
      TRACER.trace("Received bad accuracy " + location.getAccuracy());
      generalEventLogger.log(new VisitEventData(EventTypes.VD_BAD_LOCATION_ACCURACY,
          location.getAccuracy() + "", visitDetector.getCurrentStage()), false);
      return VisitLocationUpdateResult.BAD_ACCURACY;
    } else if (parsedDetectType == DetectType.LOCATION && locationStatus == VisitLocationStatus.LOCATION_OK) {
      return visitDetector.locationUpdate(visitLocationUpdate);
    } else {
      String errorMessage = "No clue what to do with: '" + detectType + "' and '" + locationStatus + "'";
      TRACER.traceError(new IllegalStateException(errorMessage));
      return VisitLocationUpdateResult.INVALID_DETAILS;
    }
  }

  /**
   * Sends an intent to a BadAreaIntentService in order to stop the Sense360 SDK if we detect the location
   * is in a Bad Area.
   */
  boolean sendBadAreaIntentToStopSdk() {
    // Returns true once startService returns; any exception is caught and traced, and the method
    // returns false instead of throwing.
    try {
      // Create the intent that starts the service
      Intent badAreaIntent = quinoaContext.createIntent(BadAreaIntentService.class);

      quinoaContext.startService(badAreaIntent);

      TRACER.trace("BAD AREA: startService called with badAreaIntent");

      return true;
    } catch (Exception e) {
      TRACER.trace("BAD AREA: Exception: " + e.getLocalizedMessage());
    }
    return false;
  }

}
