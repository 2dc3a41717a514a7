/*
 * Reads the visit detector section from the sensor configuration and checks that eleven numeric
 * settings are present. It then pushes them into the VisitDetector and either starts it or
 * restarts its location updates. When no settings or no VISIT_DETECTOR section is supplied, a
 * section is built from the VisitDetector defaults. Before applying values, it compares them with
 * those the detector currently holds. That comparison, together with whether defaults were used,
 * picks between restartLocationUpdates and start.
 */
package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

import java.util.HashMap;
import java.util.Map;

public class VisitDetectorController {
    private static final Tracer TRACER = new Tracer(VisitDetectorController.class.getSimpleName());

    /**
     * Parameter names looked up in the visit detector config section. The two public ones can be
     * referred to from outside this package.
     */
    static final String INTERVAL_STATIONARY = "intervalStationary";
    static final String INTERVAL_MOVING = "intervalMoving";
    static final String MOVING_THRESHOLD = "movingThreshold";
    static final String STOPPED_MOVING_THRESHOLD = "stoppedMovingThreshold";
    public static final String LOC_REQUEST_EXPIRATION_MS = "locRequestExpirationMs";
    public static final String LOC_REQUEST_INTERVAL_MS = "locRequestIntervalMs";
    static final String MAX_ACCURACY_TRAVEL_M = "maxAccuracyTravelM";
    static final String MAX_ACCURACY_STATIONARY_M = "maxAccuracyStationaryM";
    static final String MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M = "minDepartureRadiusForBadAccuracyM";
    static final String NO_LOCATION_RESET_TIME_MS = "noLocationResetTimeMs";
    static final String MIN_LOC_UPDATE_INTERVAL_MS = "minLocUpdateIntervalMs";

    /**
     * The detector this controller configures. Its getters supply the current values for the
     * change check, and its setters receive the new ones.
     */
    private VisitDetector visitDetector;

    public VisitDetectorController(VisitDetector visitDetector) {
        this.visitDetector = visitDetector;
    }

    public void startVisitDetector(SensorConfigSettings configSettings) {
        boolean usingDefaultConfig = false;
        GeneralConfigSection generalSection = null;
        // Sections are looked up by the string form of the VISIT_DETECTOR type. A missing entry
        // leaves generalSection null.
        if (configSettings != null) {
            generalSection = configSettings.getGeneralSections().get(GeneralConfigType.VISIT_DETECTOR.toString());
        }
        // Reached both when configSettings is null and when it has no visit detector section.
        // Either way the defaults are used and flagged, which forces the start path below.
        if (generalSection == null) {
            TRACER.trace("Using default config values for Visit Detector");
            usingDefaultConfig = true;
            generalSection = buildDefaultVisitDetectorSection();
        }
        // Each required value is checked in turn. The first missing one is reported through
        // traceError, and the method returns before any setter, start or restart call, so the
        // detector keeps its previous values and state.
        Long intervalStationary = generalSection.getLongValue(INTERVAL_STATIONARY);
        if (intervalStationary == null) {
            TRACER.traceError(new RuntimeException(INTERVAL_STATIONARY + " must be present in order to start Visit Detector"));
            return;
        }

        Long intervalMoving = generalSection.getLongValue(INTERVAL_MOVING);
        if (intervalMoving == null) {
            TRACER.traceError(new RuntimeException(INTERVAL_MOVING + " must be present in order to start Visit Detector"));
            return;
        }

        Long movingThreshold = generalSection.getLongValue(MOVING_THRESHOLD);
        if (movingThreshold == null) {
            TRACER.traceError(new RuntimeException(MOVING_THRESHOLD + " must be present in order to start Visit Detector"));
            return;
        }

        Long stoppedMovingThreshold = generalSection.getLongValue(STOPPED_MOVING_THRESHOLD);
        if (stoppedMovingThreshold == null) {
            TRACER.traceError(new RuntimeException(STOPPED_MOVING_THRESHOLD + " must be present in order to start Visit Detector"));
            return;
        }

        Long locRequestExpirationMs = generalSection.getLongValue(LOC_REQUEST_EXPIRATION_MS);
        if (locRequestExpirationMs == null) {
            TRACER.traceError(new RuntimeException(LOC_REQUEST_EXPIRATION_MS + " must be present in order to start Visit Detector"));
            return;
        }

        Long locRequestIntervalMs = generalSection.getLongValue(LOC_REQUEST_INTERVAL_MS);
        if (locRequestIntervalMs == null) {
            TRACER.traceError(new RuntimeException(LOC_REQUEST_INTERVAL_MS + " must be present in order to start Visit Detector"));
            return;
        }

        Long maxAccuracyTravelMs = generalSection.getLongValue(MAX_ACCURACY_TRAVEL_M);
        if (maxAccuracyTravelMs == null) {
            TRACER.traceError(new RuntimeException(MAX_ACCURACY_TRAVEL_M + " must be present in order to start Visit Detector"));
            return;
        }

        Long maxAccuracyStationaryMs = generalSection.getLongValue(MAX_ACCURACY_STATIONARY_M);
        if (maxAccuracyStationaryMs == null) {
            TRACER.traceError(new RuntimeException(MAX_ACCURACY_STATIONARY_M + " must be present in order to start Visit Detector"));
            return;
        }

        Long minDepartureRadiusForBadAccuracyM = generalSection.getLongValue(MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M);
        if (minDepartureRadiusForBadAccuracyM == null) {
            TRACER.traceError(new RuntimeException(MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M + " must be present in order to start Visit Detector"));
            return;
        }

        Long noLocationResetTimeMs = generalSection.getLongValue(NO_LOCATION_RESET_TIME_MS);
        if (noLocationResetTimeMs == null) {
            TRACER.traceError(new RuntimeException(NO_LOCATION_RESET_TIME_MS + " must be present in order to start Visit Detector"));
            return;
        }

        Long minLocUpdateIntervalMs = generalSection.getLongValue(MIN_LOC_UPDATE_INTERVAL_MS);
        if (minLocUpdateIntervalMs == null) {
            TRACER.traceError(new RuntimeException(MIN_LOC_UPDATE_INTERVAL_MS + " must be present in order to start Visit Detector"));
            return;
        }

        // Evaluated on every run, including the default case, so differing values are traced even
        // when they are then applied through the start path.
        boolean configValuesChanged = haveConfigValuesChanged(intervalStationary, intervalMoving, movingThreshold, stoppedMovingThreshold, locRequestExpirationMs, locRequestIntervalMs, maxAccuracyTravelMs, maxAccuracyStationaryMs, minDepartureRadiusForBadAccuracyM, noLocationResetTimeMs, minLocUpdateIntervalMs);

        // The restart path is taken only when a supplied section differs from the detector's
        // current values. Defaults, or a supplied section equal to the current values, go to
        // start(). For example, a supplied section whose intervalMoving alone differs takes the
        // restart path, and the same section sent again takes start().
        if (!usingDefaultConfig && configValuesChanged) {
            TRACER.trace("Updating Visit Detector with new configuration values.");
            updateConfigValues(intervalStationary, intervalMoving, movingThreshold, stoppedMovingThreshold, locRequestExpirationMs, locRequestIntervalMs, maxAccuracyTravelMs, maxAccuracyStationaryMs, minDepartureRadiusForBadAccuracyM, noLocationResetTimeMs, minLocUpdateIntervalMs);
            visitDetector.restartLocationUpdates();
        } else {
            TRACER.trace("Starting Visit Detector");
            // Values are applied before start() in this branch and before restartLocationUpdates()
            // in the other, so both run with the new settings.
            updateConfigValues(intervalStationary, intervalMoving, movingThreshold, stoppedMovingThreshold, locRequestExpirationMs, locRequestIntervalMs, maxAccuracyTravelMs, maxAccuracyStationaryMs, minDepartureRadiusForBadAccuracyM, noLocationResetTimeMs, minLocUpdateIntervalMs);
            visitDetector.start();
        }
    }

    /**
     * The two threshold parameters are float, so the Long values passed in are unboxed and widened
     * to float before comparison; the other nine are compared as longs.
     */
    private boolean haveConfigValuesChanged(long intervalStationary, long intervalMoving, float movingThreshold,
                                            float stoppedMovingThreshold, long locRequestExpirationMs, long locRequestIntervalMs,
                                            long maxAccuracyTravelMs, long maxAccuracyStationaryMs, long minDepartureRadiusForBadAccuracyM,
                                            long noLocationResetTimeMs, long minLocUpdateIntervalMs) {
        // Each differing value is traced with its old and new value. These traces do not affect
        // the result computed below.
        if(visitDetector.getIntervalStationary() != intervalStationary) {
            TRACER.trace(INTERVAL_STATIONARY + " changed from " + visitDetector.getIntervalStationary() + " to " + intervalStationary);
        }
        if(visitDetector.getIntervalMoving() != intervalMoving) {
            TRACER.trace(INTERVAL_MOVING + " changed from " + visitDetector.getIntervalMoving() + " to " + intervalMoving);
        }
        if(visitDetector.getMovingThreshold() != movingThreshold) {
            TRACER.trace(MOVING_THRESHOLD + " changed from " + visitDetector.getMovingThreshold() + " to " + movingThreshold);
        }
        if(visitDetector.getStoppedMovingThreshold() != stoppedMovingThreshold) {
            TRACER.trace(STOPPED_MOVING_THRESHOLD + " changed from " + visitDetector.getStoppedMovingThreshold() + " to " + stoppedMovingThreshold);
        }
        if(visitDetector.getLocRequestExpirationMs() != locRequestExpirationMs) {
            TRACER.trace(LOC_REQUEST_EXPIRATION_MS + " changed from " + visitDetector.getLocRequestExpirationMs() + " to " + locRequestExpirationMs);
        }
        if(visitDetector.getLocRequestIntervalMs() != locRequestIntervalMs) {
            TRACER.trace(LOC_REQUEST_INTERVAL_MS + " changed from " + visitDetector.getLocRequestIntervalMs() + " to " + locRequestIntervalMs);
        }
        if(visitDetector.getMaxAccuracyTravelM() != maxAccuracyTravelMs) {
            TRACER.trace("maxAccuracyTravelMs changed from " + visitDetector.getMaxAccuracyTravelM() + " to " + maxAccuracyTravelMs);
        }
        if(visitDetector.getMaxAccuracyStationaryM() != maxAccuracyStationaryMs) {
            TRACER.trace("maxAccuracyStationaryMs changed from " + visitDetector.getMaxAccuracyStationaryM() + " to " + maxAccuracyStationaryMs);
        }
        if(visitDetector.getMinDepartureRadiusForBadAccuracyM() != minDepartureRadiusForBadAccuracyM) {
            TRACER.trace(MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M + " changed from " + visitDetector.getMinDepartureRadiusForBadAccuracyM() + " to " + minDepartureRadiusForBadAccuracyM);
        }
        if(visitDetector.getNoLocationResetTimeMs() != noLocationResetTimeMs) {
            TRACER.trace(NO_LOCATION_RESET_TIME_MS + " changed from " + visitDetector.getNoLocationResetTimeMs() + " to " + noLocationResetTimeMs);
        }
        if(visitDetector.getMinLocUpdateIntervalMs() != minLocUpdateIntervalMs) {
            TRACER.trace(MIN_LOC_UPDATE_INTERVAL_MS + " changed from " + visitDetector.getMinLocUpdateIntervalMs() + " to " + minLocUpdateIntervalMs);
        }
        // True if at least one of the eleven values differs from the detector's. The getters are
        // called again here rather than reusing the checks above.
        return visitDetector.getIntervalStationary() != intervalStationary
                || visitDetector.getIntervalMoving() != intervalMoving
                || visitDetector.getMovingThreshold() != movingThreshold
                || visitDetector.getStoppedMovingThreshold() != stoppedMovingThreshold
                || visitDetector.getLocRequestExpirationMs() != locRequestExpirationMs
                || visitDetector.getLocRequestIntervalMs() != locRequestIntervalMs
                || visitDetector.getMaxAccuracyTravelM() != maxAccuracyTravelMs
                || visitDetector.getMaxAccuracyStationaryM() != maxAccuracyStationaryMs
                || visitDetector.getMinDepartureRadiusForBadAccuracyM() != minDepartureRadiusForBadAccuracyM
                || visitDetector.getNoLocationResetTimeMs() != noLocationResetTimeMs
                || visitDetector.getMinLocUpdateIntervalMs() != minLocUpdateIntervalMs;
    }

    /**
     * All eleven setters are called whether or not the values changed. Here the thresholds are
     * passed as long, unlike in haveConfigValuesChanged.
     */
    private void updateConfigValues(long intervalStationary, long intervalMoving, long movingThreshold,
                                    long stoppedMovingThreshold, long locRequestExpirationMs, long locRequestIntervalMs,
                                    long maxAccuracyTravelM, long maxAccuracyStationaryM, long minDepartureRadiusForBadAccuracyM,
                                    long noLocationResetTimeMs, long minLocUpdateIntervalMs) {
        visitDetector.setIntervalStationary(intervalStationary);
        visitDetector.setIntervalMoving(intervalMoving);
        visitDetector.setMovingThreshold(movingThreshold);
        visitDetector.setStoppedMovingThreshold(stoppedMovingThreshold);
        visitDetector.setLocRequestExpirationMs(locRequestExpirationMs);
        visitDetector.setLocRequestIntervalMs(locRequestIntervalMs);
        visitDetector.setMaxAccuracyTravelM(maxAccuracyTravelM);
        visitDetector.setMaxAccuracyStationaryM(maxAccuracyStationaryM);
        visitDetector.setMinDepartureRadiusForBadAccuracyM(minDepartureRadiusForBadAccuracyM);
        visitDetector.setNoLocationResetTimeMs(noLocationResetTimeMs);
        visitDetector.setMinLocUpdateIntervalMs(minLocUpdateIntervalMs);
    }

    /**
     * Builds a section from the VisitDetector DEFAULT constants, each stored as a Double under the
     * same names startVisitDetector reads.
     */
    private GeneralConfigSection buildDefaultVisitDetectorSection() {
        Map<String, Object> defaultParameters = new HashMap<String, Object>();
        defaultParameters.put(INTERVAL_STATIONARY, (double) VisitDetector.DEFAULT_INTERVAL_STATIONARY);
        defaultParameters.put(INTERVAL_MOVING, (double) VisitDetector.DEFAULT_INTERVAL_MOVING);
        defaultParameters.put(MOVING_THRESHOLD, (double) VisitDetector.DEFAULT_MOVING_THRESHOLD);
        defaultParameters.put(STOPPED_MOVING_THRESHOLD, (double) VisitDetector.DEFAULT_STOPPED_MOVING_THRESHOLD);
        defaultParameters.put(LOC_REQUEST_EXPIRATION_MS, (double) VisitDetector.DEFAULT_LOC_REQUEST_EXPIRATION_MS);
        defaultParameters.put(LOC_REQUEST_INTERVAL_MS, (double) VisitDetector.DEFAULT_LOC_REQUEST_INTERVAL_MS);
        // The travel and stationary accuracy limits both take the same DEFAULT_MAX_ACCURACY_M
        // constant.
        defaultParameters.put(MAX_ACCURACY_TRAVEL_M, (double) VisitDetector.DEFAULT_MAX_ACCURACY_M);
        defaultParameters.put(MAX_ACCURACY_STATIONARY_M, (double) VisitDetector.DEFAULT_MAX_ACCURACY_M);
        defaultParameters.put(MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M, (double) VisitDetector.DEFAULT_MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M);
        defaultParameters.put(NO_LOCATION_RESET_TIME_MS, (double) VisitDetector.DEFAULT_NO_LOCATION_RESET_TIME_MS);
        defaultParameters.put(MIN_LOC_UPDATE_INTERVAL_MS, (double) VisitDetector.DEFAULT_MIN_LOC_UPDATE_INTERVAL_MS);
        return new GeneralConfigSection(GeneralConfigType.VISIT_DETECTOR, defaultParameters);
    }
}
