package com.talvato.android.quinoa.lib.visit;

import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BuilderFactory;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.events.PostVisitRecorderBuilder;
import com.talvato.android.quinoa.lib.helpers.PrivacyUtil;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.obfuscation.ObfuscatedLocation;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.LocationForPersonalizedPlaceChecker;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitDetails;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEvent;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEventsManager;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.sensorpulling.SensorPullingManager;

import java.util.Date;
import java.util.Deque;
import java.util.Random;
import java.util.UUID;

/**
 * Detects visits from pulled locations. Its settings and state are kept by
 * {@link VisitDetectorConfigurator}; locations are pulled by its {@link IVisitLocationStrategy} at the
 * interval of the current stage. Without a known place, two locations in a row within the
 * stopped-moving threshold make an arrival there; at a place, a location farther than the moving
 * threshold makes a departure. A visit is stored in the visit events table and handed to
 * {@link #notify(NotifyVisitRequest)}, which starts its post-visit sensors.
 */
public class VisitDetector {
    public static final String TAG = "VisitDetector";
    static final String STAGE_MOVING = "moving";
    static final String STAGE_STATIONARY = "stationary";
    private static final Tracer TRACER = new Tracer(TAG);

    public static final long DEFAULT_INTERVAL_STATIONARY = TimeConstants.MINUTE.numMs(15);
    public static final long DEFAULT_INTERVAL_MOVING = TimeConstants.MINUTE.numMs(2);
    public static final long DEFAULT_LOC_REQUEST_EXPIRATION_MS = TimeConstants.SECOND.numMs(30);
    public static final long DEFAULT_LOC_REQUEST_INTERVAL_MS = TimeConstants.SECOND.numMs(1);
    public static final long DEFAULT_NO_LOCATION_RESET_TIME_MS = TimeConstants.HOUR.numMs(1);
    public static final long DEFAULT_MIN_LOC_UPDATE_INTERVAL_MS = TimeConstants.MINUTE.numMs(1);
    static final long DEFAULT_MOVING_THRESHOLD = 500;
    static final long DEFAULT_STOPPED_MOVING_THRESHOLD = 200;
    static final long DEFAULT_MAX_ACCURACY_M = 200;
    static final long DEFAULT_MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M = 3000;

    private final QuinoaContext quinoaContext;
    private final VisitDetectorConfigurator configurator;
    private final IVisitLocationStrategy locationPuller;
    private final VisitIntentMarshaller visitIntentMarshaller;

    public VisitDetector(QuinoaContext quinoaContext, VisitDetectorConfigurator configurator,
                         IVisitLocationStrategy locationPuller, VisitIntentMarshaller visitIntentMarshaller) {
        this.quinoaContext = quinoaContext;
        this.configurator = configurator;
        this.locationPuller = locationPuller;
        this.visitIntentMarshaller = visitIntentMarshaller;
    }

    /** Pulls locations that look for a departure while at a known place, else for an arrival. */
    public void start() {
        locationPuller.restartPeriodicUpdates(buildLocationRequest());
    }

    private VisitLocationRequest buildLocationRequest() {
        boolean atPlace = configurator.hasLastArrival();
        return new VisitLocationRequest(atPlace ? getIntervalStationary() : getIntervalMoving(), getLocRequestExpirationMs(),
                getLocRequestIntervalMs(), DetectType.LOCATION, atPlace ? VisitType.DEPARTURE : VisitType.ARRIVAL);
    }

    /**
     * Takes in a location that passed the checks of {@link MainVisitLocationValidator}.
     *
     * @return TRIGGERED_VISIT for an arrival or a departure, whose sensors then run, else NO_VISIT_CHANGE
     */
    public VisitLocationUpdateResult locationUpdate(VisitLocationUpdate visitLocationUpdate) {
        Location location = visitLocationUpdate.getLocation();
        Deque<LocationWrapper> history = configurator.getLocationHistory();
        LocationWrapper last = history.peekLast();
        if (last != null && location.getTime() - last.getTime() > getNoLocationResetTimeMs()) {
            history.clear();
            last = null;
        }
        history.addLast(new LocationWrapper(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime()));
        while (history.size() > 2) {
            history.removeFirst();
        }
        configurator.saveLocationHistory(history);

        LocationWrapper arrival = configurator.getLastArrival();
        if (arrival == null) {
            if (last == null || distance(last, location) > getStoppedMovingThreshold()) {
                return VisitLocationUpdateResult.NO_VISIT_CHANGE;
            }
            TRACER.trace("Arrival at " + last.getLatitude() + "," + last.getLongitude());
            configurator.saveLastArrival(last);
            configurator.updateStage(STAGE_STATIONARY);
            visitChanged(last, configurator.generateAndSaveParentCorrelationId(), 0, visitLocationUpdate);
            return VisitLocationUpdateResult.TRIGGERED_VISIT;
        }
        if (distance(arrival, location) <= getMovingThreshold()) {
            return VisitLocationUpdateResult.NO_VISIT_CHANGE;
        }
        TRACER.trace("Departure from " + arrival.getLatitude() + "," + arrival.getLongitude());
        configurator.clearLastArrival();
        configurator.updateStage(STAGE_MOVING);
        visitChanged(arrival, configurator.loadParentCorrelationId(), location.getTime(), visitLocationUpdate);
        return VisitLocationUpdateResult.TRIGGERED_VISIT;
    }

    /**
     * Stores the visit (an arrival when departureTime is 0) at its real place in the local visit
     * events table, pulls locations for the next stage and hands the visit on for its sensors under
     * its obfuscated location, which is what leaves the device.
     */
    private void visitChanged(LocationWrapper place, String parentCorrelationId, long departureTime, VisitLocationUpdate update) {
        ObfuscatedLocation obfuscated = PrivacyUtil.obfuscateLocation(quinoaContext, place.getLatitude(), place.getLongitude());
        configurator.saveLastVisitObfuscated(obfuscated.isObfuscated());
        long now = System.currentTimeMillis();
        Visit visit = departureTime == 0
                ? new Visit(configurator.getVisitId(), obfuscated.getLatitude(), obfuscated.getLongitude(), place.getAccuracy(),
                place.getTime(), now, UUID.randomUUID().toString(), parentCorrelationId, DetectType.LOCATION)
                : new Visit(configurator.getVisitId(), obfuscated.getLatitude(), obfuscated.getLongitude(), place.getAccuracy(),
                place.getTime(), departureTime, now, UUID.randomUUID().toString(), parentCorrelationId, DetectType.LOCATION);

        VisitEvent visitEvent = new VisitEvent(UUID.randomUUID().toString(), EventTypes.VISIT.getValue(), now,
                new TimeHelper().getGmtOffsetInSeconds(), new VisitDetails(place.getLatitude(), place.getLongitude(),
                String.valueOf(visit.getAccuracy()), visit.getVisitType().description, format(visit.getArrivalDate()),
                departureTime == 0 ? null : format(visit.getDepartureDate()), parentCorrelationId,
                DetectType.LOCATION.description(), null, null));
        VisitEventsManager visitEventsManager = new VisitEventsManager(quinoaContext.getContext());
        if (departureTime == 0 || !visitEventsManager.updateVisitEvent(visitEvent)) {
            visitEventsManager.addVisitEvent(visitEvent);
        }

        VisitLocationRequest request = buildLocationRequest();
        locationPuller.restartPeriodicUpdates(request);
        notify(new NotifyVisitRequest(visit, update.getRequestor(), request));
    }

    private static String format(Date date) {
        synchronized (VisitEventData.VISIT_DATE_FORMAT) {
            return VisitEventData.VISIT_DATE_FORMAT.format(date);
        }
    }

    static float distance(LocationWrapper place, Location location) {
        float[] results = new float[1];
        Location.distanceBetween(place.getLatitude(), place.getLongitude(), location.getLatitude(), location.getLongitude(), results);
        return results[0];
    }

    /** @return the last location taken in, or null */
    public LocationWrapper getLastLocation() {
        return configurator.getLocationHistory().peekLast();
    }

    /** @return where the device arrived and has not left yet, or null */
    public LocationWrapper getLastArrival() {
        return configurator.getLastArrival();
    }

    /** Cancels the location pulls and ends a running foreground service. */
    public void stop() {
        locationPuller.cancelAllPendingUpdates();
        quinoaContext.stopService(quinoaContext.createIntent(TravelAndArrivalForegroundService.class));
    }

    public void restartLocationUpdates() {
        start();
    }

    public String getCurrentStage() {
        return configurator.getCurrentStage();
    }

    /**
     * Starts the visit's sensors: before Android 8 in {@link VisitToTimedPullerService}; from Android 8
     * within the job that pulled the location, which the sensors finish when done, or else in
     * {@link TravelAndArrivalForegroundService}.
     */
    public void notify(NotifyVisitRequest request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = quinoaContext.createIntent(VisitToTimedPullerService.class);
            visitIntentMarshaller.put(intent, request.getVisit());
            quinoaContext.startService(intent);
            return;
        }
        IRequestVisitLocationsViaJobScheduler requestor = request.getRequestor();
        if (requestor != null) {
            JobSchedulerSensorPullingController pullingController =
                    new JobSchedulerSensorPullingController(quinoaContext.getAlarmManager(), new TimeHelper());
            PostVisitSensorsController sensorsController = new PostVisitSensorsController(new SensorPullingManager(
                    new BuilderFactory(), ConfigProvider.INSTANCE, pullingController), quinoaContext,
                    new PostVisitRecorderBuilder(quinoaContext), new UserDataManager(quinoaContext),
                    new DataCollectionManager(new PersonalizedPlacesManager(quinoaContext), new LocationForPersonalizedPlaceChecker(),
                            new Random()));
            pullingController.setFinishCallback(sensorsController);
            sensorsController.addFinishCallback(requestor);
            requestor.setSensorController(sensorsController);
            ConfigSettingsStatusResult config = ConfigProvider.INSTANCE.getConfigSettingsStatusResult();
            sensorsController.start(request.getVisit(), config != null ? config.getSensorConfigSettings() : null);
            return;
        }
        VisitLocationRequest locationRequest = request.getVisitLocationRequest();
        Intent intent = quinoaContext.createIntent(TravelAndArrivalForegroundService.class)
                .setAction(TravelAndArrivalForegroundService.ARRIVAL_ACTION)
                .putExtra("locRequestExpirationMs", locationRequest.getLocRequestExpirationMs())
                .putExtra("locRequestIntervalMs", locationRequest.getLocRequestIntervalMs())
                .putExtra(VisitUtils.EXTRA_DETECT_TYPE, locationRequest.getDetectType().name())
                .putExtra(VisitUtils.EXTRA_REGISTER_VISIT_TYPE, locationRequest.getVisitType().name())
                .putExtra(VisitUtils.EXTRA_ALARM_INTERVAL_MS, locationRequest.getIntervalMs());
        visitIntentMarshaller.put(intent, request.getVisit());
        quinoaContext.startForegroundService(intent);
    }

    public long getIntervalStationary() {
        return configurator.getIntervalStationary(DEFAULT_INTERVAL_STATIONARY);
    }

    public void setIntervalStationary(long value) {
        configurator.saveIntervalStationary(value);
    }

    public long getIntervalMoving() {
        return configurator.getIntervalMoving(DEFAULT_INTERVAL_MOVING);
    }

    public void setIntervalMoving(long value) {
        configurator.saveIntervalMoving(value);
    }

    public long getMovingThreshold() {
        return configurator.getMovingThreshold(DEFAULT_MOVING_THRESHOLD);
    }

    public void setMovingThreshold(long value) {
        configurator.saveMovingThreshold(value);
    }

    public long getStoppedMovingThreshold() {
        return configurator.getStoppedMovingThreshold(DEFAULT_STOPPED_MOVING_THRESHOLD);
    }

    public void setStoppedMovingThreshold(long value) {
        configurator.saveStoppedMovingThreshold(value);
    }

    public long getLocRequestExpirationMs() {
        return configurator.getLocRequestExpirationMs(DEFAULT_LOC_REQUEST_EXPIRATION_MS);
    }

    public void setLocRequestExpirationMs(long value) {
        configurator.saveLocRequestExpirationMs(value);
    }

    public long getLocRequestIntervalMs() {
        return configurator.getLocRequestIntervalMs(DEFAULT_LOC_REQUEST_INTERVAL_MS);
    }

    public void setLocRequestIntervalMs(long value) {
        configurator.saveLocRequestIntervalMs(value);
    }

    public long getMaxAccuracyTravelM() {
        return configurator.getMaxAccuracyTravelM(DEFAULT_MAX_ACCURACY_M);
    }

    public void setMaxAccuracyTravelM(long value) {
        configurator.saveMaxAccuracyTravelM(value);
    }

    public long getMaxAccuracyStationaryM() {
        return configurator.getMaxAccuracyStationaryM(DEFAULT_MAX_ACCURACY_M);
    }

    public void setMaxAccuracyStationaryM(long value) {
        configurator.saveMaxAccuracyStationaryM(value);
    }

    public long getMinDepartureRadiusForBadAccuracyM() {
        return configurator.getMinDepartureRadiusForBadAccuracyM(DEFAULT_MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M);
    }

    public void setMinDepartureRadiusForBadAccuracyM(long value) {
        configurator.saveMinDepartureRadiusForBadAccuracyM(value);
    }

    public long getNoLocationResetTimeMs() {
        return configurator.getNoLocationResetTimeMs(DEFAULT_NO_LOCATION_RESET_TIME_MS);
    }

    public void setNoLocationResetTimeMs(long value) {
        configurator.saveNoLocationResetTimeMs(value);
    }

    public long getMinLocUpdateIntervalMs() {
        return configurator.getMinLocUpdateIntervalMs(DEFAULT_MIN_LOC_UPDATE_INTERVAL_MS);
    }

    public void setMinLocUpdateIntervalMs(long value) {
        configurator.saveMinLocUpdateIntervalMs(value);
    }
}
