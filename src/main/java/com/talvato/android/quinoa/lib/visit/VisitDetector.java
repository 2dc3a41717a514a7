package com.talvato.android.quinoa.lib.visit;

import android.content.Intent;
import android.os.Build;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;

/**
 * Detects visits from pulled locations. Its settings are kept by {@link VisitDetectorConfigurator};
 * locations are pulled by {@link VisitLocationByAlarmPuller} at the interval of the current stage,
 * and a visit handed in with {@link #notify(NotifyVisitRequest)} starts the post-visit sensors of
 * {@link TravelAndArrivalForegroundService}.
 */
public class VisitDetector {
    public static final String TAG = "VisitDetector";
    static final String STAGE_MOVING = "moving";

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
    private final VisitLocationByAlarmPuller locationPuller;
    private final VisitIntentMarshaller visitIntentMarshaller;

    public VisitDetector(QuinoaContext quinoaContext, VisitDetectorConfigurator configurator,
                         VisitLocationByAlarmPuller locationPuller, VisitIntentMarshaller visitIntentMarshaller) {
        this.quinoaContext = quinoaContext;
        this.configurator = configurator;
        this.locationPuller = locationPuller;
        this.visitIntentMarshaller = visitIntentMarshaller;
    }

    public void start() {
        long interval = STAGE_MOVING.equals(getCurrentStage()) ? getIntervalMoving() : getIntervalStationary();
        locationPuller.restartPeriodicUpdates(new VisitLocationRequest(interval, getLocRequestExpirationMs(),
                getLocRequestIntervalMs(), DetectType.LOCATION, null));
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

    public void notify(NotifyVisitRequest request) {
        VisitLocationRequest locationRequest = request.getVisitLocationRequest();
        Intent intent = quinoaContext.createIntent(TravelAndArrivalForegroundService.class)
                .setAction(TravelAndArrivalForegroundService.ARRIVAL_ACTION)
                .putExtra("locRequestExpirationMs", locationRequest.getLocRequestExpirationMs())
                .putExtra("locRequestIntervalMs", locationRequest.getLocRequestIntervalMs())
                .putExtra(VisitUtils.EXTRA_DETECT_TYPE, locationRequest.getDetectType().name())
                .putExtra(VisitUtils.EXTRA_REGISTER_VISIT_TYPE, locationRequest.getVisitType().name())
                .putExtra(VisitUtils.EXTRA_ALARM_INTERVAL_MS, locationRequest.getIntervalMs());
        visitIntentMarshaller.put(intent, request.getVisit());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            quinoaContext.startForegroundService(intent);
        } else {
            quinoaContext.startService(intent);
        }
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
