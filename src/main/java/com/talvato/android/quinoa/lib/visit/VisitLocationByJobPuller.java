/*
 * Runs periodic and one-shot visit location pulls through the job schedulers, or through a
 * foreground service for non-departure requests when that option is on. A DEPARTURE request goes
 * to the stationary scheduler. Any other visit type goes to the travel scheduler, or to
 * TravelAndArrivalForegroundService when onTravelForegroundServiceEnabled is set. Each request is
 * packed into a Bundle whose keys match the ones VisitLocationPullJobService reads back in doWork.
 * All three public methods hold one static lock shared by every instance, so a restart's
 * cancel-then-schedule sequence cannot interleave with another restart or cancel.
 */
package com.talvato.android.quinoa.lib.visit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.UUID;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class VisitLocationByJobPuller implements IVisitLocationStrategy {

  /**
   * Static, so separate instances still serialize against each other and against the same
   * schedulers.
   */
  private static final Object LOCK = new Object();

  private static final Tracer TRACER = new Tracer(VisitLocationByJobPuller.class.getSimpleName());

  private final QuinoaContext quinoaContext;
  private final StationaryJobScheduler stationaryJobScheduler;
  private final TravelJobScheduler travelJobScheduler;
  /**
   * Decides two things: whether non-departure requests start the foreground service instead of a
   * travel job, and whether a departure restart also cancels the alarm puller.
   */
  private final boolean onTravelForegroundServiceEnabled;
  private final VisitLocationByAlarmPuller visitLocationByAlarmPuller;

  VisitLocationByJobPuller(QuinoaContext quinoaContext,
      StationaryJobScheduler stationaryJobScheduler,
      TravelJobScheduler travelJobScheduler,
      boolean onTravelForegroundServiceEnabled,
      VisitLocationByAlarmPuller visitLocationByAlarmPuller) {
    this.quinoaContext = quinoaContext;
    this.stationaryJobScheduler = stationaryJobScheduler;
    this.travelJobScheduler = travelJobScheduler;
    this.onTravelForegroundServiceEnabled = onTravelForegroundServiceEnabled;
    this.visitLocationByAlarmPuller = visitLocationByAlarmPuller;
  }

  @Override
  @RequiresApi(api = Build.VERSION_CODES.O)
  public void restartPeriodicUpdates(@NonNull VisitLocationRequest visitLocationRequest) {
    synchronized (LOCK) {
      // Clears both job schedulers before anything new is scheduled, so only the new request
      // remains pending. The nested synchronized block is fine because Java monitors are reentrant
      // for the thread already holding LOCK.
      cancelAllPendingUpdates();
      Bundle extras = new Bundle();
      // These key names must stay identical to the ones read in
      // VisitLocationPullJobService.doWork, or the job will read defaults of 0 and null.
      extras.putLong("locRequestExpirationMs",
          visitLocationRequest.getLocRequestExpirationMs());
      extras.putLong("locRequestIntervalMs",
          visitLocationRequest.getLocRequestIntervalMs());
      extras.putString("extra_detect_type",
          visitLocationRequest.getDetectType().name());
      extras.putString("extra_visit_type",
          visitLocationRequest.getVisitType().name());
      // Only periodic requests carry the alarm interval; requestSingleImmediateUpdate does not put
      // this key.
      extras.putLong("extra_alarm_interval", visitLocationRequest.getIntervalMs());

      if (visitLocationRequest.getVisitType() == VisitType.DEPARTURE) {
        TRACER.trace("Starting " + VisitLocationByJobPuller.class.getSimpleName()
            + " with interval "
            + visitLocationRequest.getIntervalMs() + "ms for detecting "
            + visitLocationRequest.getVisitType().name());
        stationaryJobScheduler.schedule(visitLocationRequest.getIntervalMs(), extras);
        // cancelAllPendingUpdates only touches the two job schedulers, so alarm-based pulls must
        // be cancelled separately here.
        if(onTravelForegroundServiceEnabled){
          visitLocationByAlarmPuller.cancelAllPendingUpdates();
        }
      } else {
        // With the flag set, no travel job is scheduled, and the one cancelled above stays
        // cancelled.
        if(onTravelForegroundServiceEnabled) {
          TRACER.trace("Starting " + TravelAndArrivalForegroundService.class.getSimpleName() + ".");
          Intent startingIntent = quinoaContext.createIntent(TravelAndArrivalForegroundService.class);
          startingIntent.putExtras(extras);
          startingIntent.setAction("depart");
          // Each start gets a fresh random identifier, so two starts with otherwise equal extras
          // can be told apart.
          startingIntent.putExtra("run_id", UUID.randomUUID().toString());
          // startForegroundService exists only from Android O, which is why this method needs API
          // O while the class needs only LOLLIPOP_MR1.
          quinoaContext.startForegroundService(startingIntent);
        } else {
          TRACER.trace("Starting " + VisitLocationByJobPuller.class.getSimpleName()
              + " with interval " + visitLocationRequest.getIntervalMs() + "ms for detecting "
              + visitLocationRequest.getVisitType().name());
          travelJobScheduler.schedule(visitLocationRequest.getIntervalMs(), extras);
        }
      }
    }
  }

  @Override
  public void requestSingleImmediateUpdate(long locRequestExpirationMs,
      long locRequestIntervalMs, @NonNull DetectType detectType, @NonNull VisitType visitType) {
    // Unlike restartPeriodicUpdates, nothing is cancelled first, and the foreground service flag
    // is ignored; the routing is purely by visit type.
    synchronized (LOCK) {
      TRACER.trace("Scheduling immediate job for detecting " + visitType.name());
      Bundle extras = new Bundle();
      extras.putLong("locRequestExpirationMs",
          locRequestExpirationMs);
      extras.putLong("locRequestIntervalMs",
          locRequestIntervalMs);
      extras.putString("extra_detect_type", detectType.name());
      extras.putString("extra_visit_type", visitType.name());
      if (visitType == VisitType.DEPARTURE) {
        stationaryJobScheduler.scheduleImmediate(extras);
      } else {
        travelJobScheduler.scheduleImmediate(extras);
      }
    }
  }

  @Override
  public void cancelAllPendingUpdates() {
    synchronized (LOCK) {
      TRACER.trace("Cancelling all jobs.");
      // The alarm puller is not cancelled here; restartPeriodicUpdates handles that case itself.
      stationaryJobScheduler.cancelAll();
      travelJobScheduler.cancelAll();
    }
  }

}
