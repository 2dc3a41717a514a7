/*
 * Persists visit detector state and tuning values in one SharedPreferences store, named by
 * VISIT_STORE and obtained from the QuinoaContext in the constructor. The last arrival and the
 * location history are written as Gson JSON strings and read back with the same Gson instance.
 * Numeric settings are stored as longs and flags as booleans. Every write goes through an editor
 * and apply(). Each getter takes the fallback to return when its key is absent. Among the getters,
 * only getVisitId changes the store.
 */
package com.talvato.android.quinoa.lib.visit;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.QuinoaContext;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class VisitDetectorConfigurator {
    private SharedPreferences preferences;
    private Gson gson;
    final static String VD_STAGE_KEY = "visit_detector_stage";
    final static String LAST_ARRIVAL_KEY = "LAST_ARRIVAL";
    final static String LOCATION_HISTORY_KEY = "visit_location_history";
    final static String PARENT_CORRELATION_ID_KEY = "parent_correlation_id";
    final static String VISIT_ID_KEY = "visit_id";
    final static String INTERVAL_STATIONARY_KEY = "interval_stationary";
    final static String INTERVAL_MOVING_KEY = "interval_moving";
    final static String MOVING_THRESHOLD_KEY = "moving_threshold";
    final static String STOPPED_MOVING_THRESHOLD_KEY = "stopped_moving_threshold";
    final static String LOC_REQUEST_EXPIRATION_MS_KEY = "loc_request_expiration_ms";
    final static String LOC_REQUEST_INTERVAL_MS_KEY = "loc_request_interval_ms";
    final static String MAX_ACCURACY_TRAVEL_M_KEY = "max_accuracy_travel_ms";
    final static String MAX_ACCURACY_STATIONARY_M_KEY = "max_accuracy_stationary_ms";
    final static String MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M_KEY = "min_departure_radius_for_bad_accuracy_m";
    final static String NO_LOCATION_RESET_TIME_MS_KEY = "no_location_reset_time_ms";
    final static String MIN_LOC_UPDATE_INTERVAL_MS = "min_loc_update_interval_ms";
    final static String DEBUG_LOGGING_ENABLED_KEY = "debug_logging_enabled";
    final static String CONFIG_ID_KEY = "config_id";
    final static String LAST_VISIT_OBFUSCATED = "last_visit_obfuscated";
    static final String VISIT_STORE = "visit_store";
    /**
     * Gson needs the full generic type to rebuild an ArrayDeque of LocationWrapper. The anonymous
     * TypeToken subclass keeps that type argument, which a plain class literal would lose to
     * erasure.
     */
    static final Type LOCATION_DEQUE_TYPE = new TypeToken<ArrayDeque<LocationWrapper>>(){}.getType();

    public VisitDetectorConfigurator(QuinoaContext context, Gson gson) {
        // Every method below reads and writes this one store, obtained through
        // getMultiProcessSharedPreferences with the VISIT_STORE name.
        this.preferences = context.getMultiProcessSharedPreferences(VISIT_STORE);
        this.gson = gson;
    }

    void saveLastArrival(LocationWrapper locationWrapper) {
        String jsonWrapper = gson.toJson(locationWrapper);
        updateKey(LAST_ARRIVAL_KEY, jsonWrapper);
    }

    void clearLastArrival() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(LAST_ARRIVAL_KEY);
        editor.apply();
    }

    LocationWrapper getLastArrival() {
        // An absent key yields the empty default, which TextUtils.isEmpty treats as nothing to
        // parse, so the method returns null. Callers must handle null or check hasLastArrival
        // first.
        String jsonWrapper = preferences.getString(LAST_ARRIVAL_KEY, "");
        LocationWrapper locationWrapper = null;
        if (!TextUtils.isEmpty(jsonWrapper)) {
            locationWrapper = gson.fromJson(jsonWrapper, LocationWrapper.class);
        }
        return locationWrapper;
    }

    /**
     * Checks only that the key is present. Once clearLastArrival removes the key, this returns
     * false.
     */
    boolean hasLastArrival() {
        return preferences.contains(LAST_ARRIVAL_KEY);
    }

    void saveLocationHistory(Deque<LocationWrapper> locationWrapperDeque) {
        String jsonLocationWrapperDeque = gson.toJson(locationWrapperDeque);
        updateKey(LOCATION_HISTORY_KEY, jsonLocationWrapperDeque);
    }

    /**
     * Writes an empty string instead of removing the key. getLocationHistory treats that the same
     * as an absent key.
     */
    void clearLocationHistory() {
        updateKey(LOCATION_HISTORY_KEY, "");
    }

    Deque<LocationWrapper> getLocationHistory() {
        String jsonLocationWrapperDeque = preferences.getString(LOCATION_HISTORY_KEY, "");
        Deque<LocationWrapper> locationWrapperDeque;
        // An absent or cleared history skips parsing and gives a fresh empty ArrayDeque with
        // initial capacity 2 instead of null.
        if (!TextUtils.isEmpty(jsonLocationWrapperDeque)) {
            locationWrapperDeque = gson.fromJson(jsonLocationWrapperDeque, LOCATION_DEQUE_TYPE);
        } else {
            locationWrapperDeque = new ArrayDeque<>(2);
        }
        return locationWrapperDeque;
    }

    void updateStage(String stage) {
        updateKey(VD_STAGE_KEY, stage);
    }

    /**
     * With no stage saved yet, the stage is reported as "stationary".
     */
    String getCurrentStage() {
        return preferences.getString(VD_STAGE_KEY, "stationary");
    }

    /**
     * Creates a random UUID, stores it and returns the same value. loadParentCorrelationId then
     * returns that value until the next call here.
     */
    String generateAndSaveParentCorrelationId() {
        String parentCorrelationId = UUID.randomUUID().toString();
        updateKey(PARENT_CORRELATION_ID_KEY, parentCorrelationId);

        return parentCorrelationId;
    }

    /**
     * If no ID has been saved, a new random UUID is returned but not written, so two calls before
     * any save give different values.
     */
    String loadParentCorrelationId() {
        return preferences.getString(PARENT_CORRELATION_ID_KEY, UUID.randomUUID().toString());
    }

    /**
     * Each call advances a persisted counter: it reads the last stored ID (0 if none), adds one,
     * saves the sum and returns it. On a fresh store the first call returns 1 and the second
     * returns 2.
     */
    public long getVisitId() {
        String previousVisitIdString = preferences.getString(VISIT_ID_KEY, String.valueOf(0));
        // The counter is kept as a decimal string written through the String overload of
        // updateKey, so it is parsed here rather than read with getLong.
        long previousVisitId = Long.valueOf(previousVisitIdString);
        long currentVisitId = previousVisitId + 1;
        String currentVisitIdString = Long.toString(currentVisitId);
        updateKey(VISIT_ID_KEY, currentVisitIdString);

        return currentVisitId;
    }

    /**
     * The save and get pairs from here on share one shape. Save writes a long through updateKey.
     * Get returns the stored long, or the caller's default when the key is missing, so defaults
     * are chosen by the caller.
     */
    void saveIntervalStationary(long intervalStationary) {
        updateKey(INTERVAL_STATIONARY_KEY, intervalStationary);
    }

    long getIntervalStationary(long defaultValue) {
        return preferences.getLong(INTERVAL_STATIONARY_KEY, defaultValue);
    }

    void saveIntervalMoving(long intervalMoving) {
        updateKey(INTERVAL_MOVING_KEY, intervalMoving);
    }

    long getIntervalMoving(long defaultValue) {
        return preferences.getLong(INTERVAL_MOVING_KEY, defaultValue);
    }

    void saveMovingThreshold(long movingThreshold) {
        updateKey(MOVING_THRESHOLD_KEY, movingThreshold);
    }

    long getMovingThreshold(long defaultValue) {
        return preferences.getLong(MOVING_THRESHOLD_KEY, defaultValue);
    }

    void saveStoppedMovingThreshold(long stoppedMovingThreshold) {
        updateKey(STOPPED_MOVING_THRESHOLD_KEY, stoppedMovingThreshold);
    }

    long getStoppedMovingThreshold(long defaultValue) {
        return preferences.getLong(STOPPED_MOVING_THRESHOLD_KEY, defaultValue);
    }

    void saveLocRequestExpirationMs(long locRequestExpirationMs) {
        updateKey(LOC_REQUEST_EXPIRATION_MS_KEY, locRequestExpirationMs);
    }

    public long getLocRequestExpirationMs(long defaultValue) {
        return preferences.getLong(LOC_REQUEST_EXPIRATION_MS_KEY, defaultValue);
    }

    void saveLocRequestIntervalMs(long locRequestIntervalMs) {
        updateKey(LOC_REQUEST_INTERVAL_MS_KEY, locRequestIntervalMs);
    }

    public long getLocRequestIntervalMs(long defaultValue) {
        return preferences.getLong(LOC_REQUEST_INTERVAL_MS_KEY, defaultValue);
    }

    void saveMaxAccuracyTravelM(long maxAccuracyTravelM) {
        updateKey(MAX_ACCURACY_TRAVEL_M_KEY, maxAccuracyTravelM);
    }

    long getMaxAccuracyTravelM(long defaultValue) {
        return preferences.getLong(MAX_ACCURACY_TRAVEL_M_KEY, defaultValue);
    }

    void saveMaxAccuracyStationaryM(long maxAccuracyStationaryM) {
        updateKey(MAX_ACCURACY_STATIONARY_M_KEY, maxAccuracyStationaryM);
    }

    long getMaxAccuracyStationaryM(long defaultValue) {
        return preferences.getLong(MAX_ACCURACY_STATIONARY_M_KEY, defaultValue);
    }

    void saveMinDepartureRadiusForBadAccuracyM(long minDepartureRadiusForBadAccuracyM) {
        updateKey(MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M_KEY, minDepartureRadiusForBadAccuracyM);
    }

    long getMinDepartureRadiusForBadAccuracyM(long defaultValue) {
        return preferences.getLong(MIN_DEPARTURE_RADIUS_FOR_BAD_ACCURACY_M_KEY, defaultValue);
    }

    void saveNoLocationResetTimeMs(long noLocationResetTime) {
        updateKey(NO_LOCATION_RESET_TIME_MS_KEY, noLocationResetTime);
    }

    long getNoLocationResetTimeMs(long defaultValue) {
        return preferences.getLong(NO_LOCATION_RESET_TIME_MS_KEY, defaultValue);
    }

    void saveMinLocUpdateIntervalMs(long minLocUpdateInterval) {
        updateKey(MIN_LOC_UPDATE_INTERVAL_MS, minLocUpdateInterval);
    }

    long getMinLocUpdateIntervalMs(long defaultValue) {
        return preferences.getLong(MIN_LOC_UPDATE_INTERVAL_MS, defaultValue);
    }

    /**
     * Booleans use their own editor here because updateKey has only String and long overloads.
     */
    void saveDebugLoggingEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DEBUG_LOGGING_ENABLED_KEY, enabled);
        editor.apply();
    }

    boolean isDebugLoggingEnabled() {
        return preferences.getBoolean(DEBUG_LOGGING_ENABLED_KEY, false);
    }

    void saveConfigId(long configId) {
        updateKey(CONFIG_ID_KEY, configId);
    }

    public long getConfigId() {
        // Returns -1 when no config ID has been saved.
        return preferences.getLong(CONFIG_ID_KEY, -1);
    }

    void saveLastVisitObfuscated(boolean lastVisitObfuscated) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LAST_VISIT_OBFUSCATED, lastVisitObfuscated);
        editor.apply();
    }

    public boolean isLastVisitObfuscated() {
        return preferences.getBoolean(LAST_VISIT_OBFUSCATED, false);
    }

    /**
     * Each call commits one key with apply(), which updates the in-memory values at once and
     * writes to disk in the background. A read right after a save therefore sees the new value.
     */
    private void updateKey(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void updateKey(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
}
