/*
 * Provides the shared run of job-scheduled visit location pulls on Android O and later, with
 * subclasses deciding only when the next run happens. doWork first schedules the next run, then
 * reads the request from the job extras and logs a service start. It then builds the callback and
 * request, starts a dedicated HandlerThread, saves the job parameters and registers for location
 * updates on that thread's looper. The callback later drives stopLocationUpdates and finish
 * through IRequestVisitLocationsViaJobScheduler. stopWork tears the same state down when the
 * system stops the job.
 */
package com.talvato.android.quinoa.lib.visit;

import android.app.job.JobParameters;
import android.os.Build;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;
import com.talvato.android.quinoa.lib.playservices.location.ILocationClientHandler;
import com.talvato.android.quinoa.lib.region.RegionChecker;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import java.util.HashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.O)
public abstract class VisitLocationPullJobService extends BaseJobService implements
    IRequestVisitLocationsViaJobScheduler {

  /**
   * Location callbacks run on this thread's looper rather than the main thread, and a new thread
   * is made for each run.
   */
  private HandlerThread handlerThread;
  private VisitLocationJobSchedulerLocationCallback locationCallback;
  private PostVisitSensorsController postVisitSensorsController;

  /**
   * Kept so finish, which the callback calls later, can pass the same parameters to jobFinished.
   */
  @VisibleForTesting
  JobParameters savedJobParameters;

  @Override
  protected void doWork(@NonNull JobParameters jobParams) {
    tracer.trace("doWork");

    // Scheduling comes first, so the next run is already queued before any location work begins.
    scheduleNextRun(jobParams);

    // Missing numbers read as 0, and missing strings read as null.
    long locRequestExpirationMs = jobParams.getExtras().getLong(
        "locRequestExpirationMs", 0);
    long locRequestIntervalMs = jobParams.getExtras().getLong(
        "locRequestIntervalMs", 0);
    String detectType = jobParams.getExtras().getString("extra_detect_type");
    String visitType = jobParams.getExtras().getString("extra_visit_type");

    Map<String, String> bundleMap = new HashMap<>();
    bundleMap.put("loc_request_expiration_ms", Long.toString(locRequestExpirationMs));
    bundleMap.put("loc_request_interval_ms", Long.toString(locRequestIntervalMs));
    // HashMap accepts null values, so absent types are logged as null.
    bundleMap.put("detect_type_name", detectType);
    bundleMap.put("register_visit_type_name", visitType);

    getGeneralEventLogger().logNoLoc(EventTypes.SERVICE_START, getClass(), "doWork", bundleMap);

    tracer.trace("Received:\nrequest expiration = " + locRequestExpirationMs
        + "\nrequest interval = " + locRequestIntervalMs
        + "\ndetect type = " + detectType
        + "\nvisit type = " + visitType);

    // Stored so stopLocationUpdates can unregister the same callback object.
    locationCallback = getLocationCallback(detectType, visitType);

    LocationRequest locationRequest = VisitLocationJobSchedulerLocationCallback
        .buildLocationRequest(locRequestExpirationMs, locRequestIntervalMs);
    handlerThread = buildHandlerThread();
    // A HandlerThread must be started before getLooper, which returns null for a thread that is
    // not alive.
    handlerThread.start();

    // Saved before registering, because a location result may call finish as soon as updates
    // begin.
    this.savedJobParameters = jobParams;
    getLocationClientHandler().startMonitoringLocation(getQuinoaContext(), locationRequest,
        locationCallback, handlerThread.getLooper());
  }

  @Override
  protected boolean stopWork(@NonNull JobParameters jobParams) {
    tracer.trace("stopWork");
    // Stops location updates first, then stops the sensor controller if the callback side ever set
    // one.
    stopLocationUpdates();
    if (postVisitSensorsController != null) {
      postVisitSensorsController.stop();
    }
    // Returning false tells JobScheduler not to retry this stopped run.
    return false;
  }

  @Override
  protected void rescheduleSelf(@NonNull JobParameters jobParams) {
    // It should no longer need to reschedule itself
    throw new RuntimeException(getClass().getSimpleName()
        + " should not need to reschedule itself. It should not be running on >= Android O.");
  }

  @Override
  public void stopLocationUpdates() {
    // Null checks let this run before doWork or more than once, as it can from stopWork and the
    // callback.
    if (locationCallback != null) {
      tracer.trace("Stop monitoring location for " + locationCallback);
      getLocationClientHandler().stopMonitoringLocation(getQuinoaContext(), locationCallback);
    }

    if (handlerThread != null) {
      tracer.trace("Quitting Handler thread.");
      // Quitting ends the looper, so no further callbacks are delivered on this thread.
      handlerThread.quit();
    }
  }

  @Override
  public void finish() {
    tracer.trace("Finish");
    // Reports completion without asking for a reschedule; the next run comes from scheduleNextRun.
    jobFinished(savedJobParameters, false);
  }

  @Override
  public void setSensorController(PostVisitSensorsController postVisitSensorsController) {
    this.postVisitSensorsController = postVisitSensorsController;
  }

  /**
   * Called at the start of every doWork with the current job parameters.
   */
  abstract void scheduleNextRun(@NonNull JobParameters jobParams);

  @VisibleForTesting
  ILocationClientHandler getLocationClientHandler() {
    return new SenseGoogleApiFactory().getLocationClientHandler();
  }

  @VisibleForTesting
  VisitLocationJobSchedulerLocationCallback getLocationCallback(String detectType,
      String visitType) {

    QuinoaContext context = getQuinoaContext();
    // Passed into the verification builder, together with three null arguments.
    PeriodicServiceScheduler periodicServiceScheduler = PeriodicServiceSchedulerBuilder.build(context);

    BadAreaLocationValidator badAreaLocationValidator =
        new BadAreaLocationValidator(new VisitUtils(), new RegionChecker());

    VisitLocationProcessor visitLocationProcessor =
        new VisitLocationProcessor(
            new UserDataManager(context),
            VisitDetectorBuilder.build(context),
            badAreaLocationValidator,
            new MainVisitLocationValidator(badAreaLocationValidator,
                new MinUpdateIntervalLocationValidator(), new BadAccuracyLocationValidator()),
            DataCollectionVerificationBuilder.build(context, periodicServiceScheduler, null, null, null),
            GeneralEventLogger.INSTANCE,
            context
        );

    // The job passes itself as requestor, so the callback's stop and finish calls land on the
    // methods above.
    return new VisitLocationJobSchedulerLocationCallback(this, visitLocationProcessor, detectType, visitType);
  }

  @VisibleForTesting
  HandlerThread buildHandlerThread() {
    // The thread name holds the concrete subclass name, which tells pull types apart in thread
    // listings.
    return new HandlerThread("JobService[" + getClass().getSimpleName() + "]");
  }

  @VisibleForTesting
  void setJobParamsForTesting(JobParameters params) {
    savedJobParameters = params;
  }

}
