/*
 * Handles location updates that arrive as intents, such as those sent through a PendingIntent. The
 * Location comes from the intent extras, while the detect and visit type names come from query
 * parameters on the intent's data URI. Each update runs through a VisitLocationProcessor built
 * fresh for the call. If the result asks to stop, the location request is removed by rebuilding a
 * matching PendingIntent from this service class and the same data URI. Missing location or
 * missing data ends handling early and logs a blocked event.
 */
package com.talvato.android.quinoa.lib.visit;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.BaseIntentService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;
import com.talvato.android.quinoa.lib.playservices.location.ILocationClientHandler;
import com.talvato.android.quinoa.lib.region.RegionChecker;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;
import com.talvato.android.quinoa.lib.users.UserDataManager;

public class VisitLocationIntentService extends BaseIntentService {

  /**
   * Logged as the blocked reason when the intent carries no Location extra.
   */
  static final String REASON_NULL_INTENT = "null_intent";
  static final String REASON_EMPTY_DATA = "empty_data";

  public VisitLocationIntentService() {
    super(VisitLocationIntentService.class.getSimpleName());
  }

  @Override
  protected void handleIntent(@NonNull Intent intent) {
    tracer.trace("Received Visit Location");

    Bundle extras = intent.getExtras();
    // The extra key under which Google Play services location delivers a Location in an intent.
    Location location = (Location) extras.get(
        "com.google.android.location.LOCATION");
    // No Location means nothing to process, so the update is logged as blocked and dropped.
    if (location == null) {
      tracer.traceWarning("No location received.");
      VisitLocationProcessor
          .logLocationBlockedEvent(GeneralEventLogger.INSTANCE, REASON_NULL_INTENT);
      return;
    }

    Uri data = intent.getData();
    // The types travel only in the data URI, so without it the location cannot be classified.
    if (data == null) {
      tracer.traceError(new IllegalStateException("Received null data"));
      VisitLocationProcessor
          .logLocationBlockedEvent(GeneralEventLogger.INSTANCE, REASON_EMPTY_DATA);
      return;
    }
    String detectType = data.getQueryParameter("extra_detect_type");
    String visitType = data.getQueryParameter("extra_visit_type");

    // The requestor is null because there is no job to stop or finish on this path; stopping goes
    // through turnOffLocation instead.
    VisitLocationUpdateResult updateResult = getLocationProcessor().processLocation(
        new VisitLocationUpdate(location, null), detectType, visitType);

    // When the result does not ask to stop, the outstanding request keeps delivering, and later
    // intents arrive here again.
    if (updateResult.stopVisitLocationUpdates) {
      tracer.trace("Stopping location: reason = " + updateResult.description);
      turnOffLocation(getQuinoaContext(), data);
    } else {
      tracer.trace("Didn't accept location. Location request still outstanding.");
    }
  }

  private void turnOffLocation(QuinoaContext context, Uri data) {
    ILocationClientHandler locationClientHandler = getLocationClientHandler();
    Intent intent = new Intent(getApplicationContext(), VisitLocationIntentService.class);
    // PendingIntent equality compares component and data, not extras, so the same class plus the
    // same data URI matches an earlier PendingIntent created this way.
    intent.setData(data);
    // Request code 0 and flags 0 are part of that match.
    PendingIntent pendingIntent = context.createPendingIntent(intent, 0);
    locationClientHandler.stopMonitoringLocation(context, pendingIntent);
  }

  @VisibleForTesting
  ILocationClientHandler getLocationClientHandler() {
    return new SenseGoogleApiFactory().getLocationClientHandler();
  }

  @VisibleForTesting
  VisitLocationProcessor getLocationProcessor() {
    QuinoaContext context = getQuinoaContext();
    BadAreaLocationValidator badAreaLocationValidator =
        new BadAreaLocationValidator(new VisitUtils(), new RegionChecker());
    return new VisitLocationProcessor(
        new UserDataManager(context),
        VisitDetectorBuilder.build(context),
        badAreaLocationValidator,
        new MainVisitLocationValidator(badAreaLocationValidator,
            new MinUpdateIntervalLocationValidator(), new BadAccuracyLocationValidator()),
        DataCollectionVerificationBuilder.build(context),
        GeneralEventLogger.INSTANCE,
        context);
  }

}
