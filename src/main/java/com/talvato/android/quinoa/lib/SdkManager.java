/*
 * Keeps the SDK's switches and settings in one multi-process preferences store and reads them back
 * with fixed defaults. Most settings are a getter and setter pair, and each setter writes one key
 * and calls apply. The defaults are: started false, active true, opted out false, data opt-out
 * false, survey notifications true and debug false. The foreground-service config comes from saved
 * JSON when present, or otherwise from manifest meta-data. A stored stop time and a configurable
 * day count decide when a bad-area stop has lasted long enough.
 */
package com.talvato.android.quinoa.lib;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.visit.foregroundservice.ForegroundServiceConfig;

public class SdkManager {
    /**
     * Every manager opens this same store name, so separately created managers, such as the one in
     * RestartReceiver, see the same values.
     */
    static final String SDK_STORE = "QuinoaSdk";
    static final String SDK_STARTED_KEY = "sdk_started";
    static final String SDK_ACTIVE_KEY = "sdk_active";
    /**
     * The opt-out flag is stored under this key; isOptedOut and setOptedOut read and write it.
     */
    static final String OPTED_OUT_STOP_KEY = "permanently_stopped";
    static final String DATA_OPTOUT_KEY = "data_optout";
    static final String SHOW_SURVEY_NOTIFICATIONS = "show_survey_notifications";
    static final String DEBUG_MODE_KEY = "debug_mode";
    static final String FOREGROUND_SERVICE_CONFIG_KEY = "foreground_service_config";
    static final String BAD_AREA_SDK_STOP_KEY = "bad_area_sdk_stop";
    /**
     * Seven days expressed in milliseconds, the same span as the default shutoff-day count.
     */
    static final long BAD_AREA_SHUTOFF_DURATION_MILLIS = TimeConstants.DAY.numMs(7);
    static final String SHUTOFF_DAYS_KEY = "shutoff_days";
    static final String MORE_INFO_ACTIVITY_NAME_KEY = "more_info_activity_name";
    /**
     * The number of days used when setShutoffDays has never stored a value.
     */
    public static final int SHUTOFF_DAYS_DEFAULT_DURATION = 7;
    /**
     * The fallback when no config can be obtained: the foreground service is off, a click does not
     * open the app, and the title and message are empty.
     */
    private static final ForegroundServiceConfig DISABLED_FOREGROUND_SERVICE =
            new ForegroundServiceConfig(false,false, "", "");

    private static final Tracer TRACER = new Tracer(SdkManager.class.getSimpleName());

    /**
     * Opened once in the constructor; every getter and setter goes through this store.
     */
    private SharedPreferences preferences;
    private QuinoaContext quinoaContext;

    public SdkManager(QuinoaContext context) {
        quinoaContext = context;
        preferences = context.getMultiProcessSharedPreferences(SDK_STORE);
    }

    public boolean isSdkStarted() {
        return preferences.getBoolean(SDK_STARTED_KEY, false);
    }

    /**
     * Only RestartReceiver-style readers see this flag; it defaults to false until first written.
     */
    void setSdkStarted(boolean started) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SDK_STARTED_KEY, started);
        editor.apply();
    }

    /**
     * This value controls whether the sdk is active or not.
     * It defaults to true.
     */
    public boolean isSdkActive() {
        return preferences.getBoolean(SDK_ACTIVE_KEY, true);
    }

    /**
     * Stores whether the sdk is active. A null value removes the stored setting,
     * so that the default applies again.
     */
    public void setSdkActive(Boolean active) {
        SharedPreferences.Editor editor = preferences.edit();
        if (active != null)
            editor.putBoolean(SDK_ACTIVE_KEY, active);
        else
            editor.remove(SDK_ACTIVE_KEY);
        editor.apply();
    }

    boolean isOptedOut() {
        return preferences.getBoolean(OPTED_OUT_STOP_KEY, false);
    }

    void setOptedOut(boolean optedOut) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(OPTED_OUT_STOP_KEY, optedOut);
        editor.apply();
    }

    boolean isOptedOutOfData() {
        return preferences.getBoolean(DATA_OPTOUT_KEY, false);
    }

    public void setIsOptedOutOfData(boolean optedOut) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DATA_OPTOUT_KEY, optedOut);
        editor.apply();
    }

    void setShowSurveyNotifications(boolean show) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_SURVEY_NOTIFICATIONS, show);
        editor.apply();
    }

    /**
     * Defaults to true, so survey notifications are allowed until
     * setShowSurveyNotifications(false) is stored.
     */
    public boolean canShowSurveyNotifications() {
        return preferences.getBoolean(SHOW_SURVEY_NOTIFICATIONS, true);
    }

    public boolean isInDebugMode() {
        return preferences.getBoolean(DEBUG_MODE_KEY, false);
    }

    void setInDebugMode(boolean debugMode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DEBUG_MODE_KEY, debugMode);
        editor.apply();
    }

    /**
     * Saved as Gson JSON. Once it is present, getForegroundServiceConfig returns this value
     * instead of reading manifest meta-data.
     */
    void saveForegroundServiceConfig(ForegroundServiceConfig foregroundServiceConfig) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FOREGROUND_SERVICE_CONFIG_KEY, GlobalGson.INSTANCE.toJson(foregroundServiceConfig));
        editor.apply();
    }

    /**
     * Saved JSON takes priority, then manifest meta-data. The disabled fallback is returned when
     * meta-data is missing or the JSON cannot be parsed.
     */
    public ForegroundServiceConfig getForegroundServiceConfig() {
        String savedForegroundServiceConfig = preferences.getString(FOREGROUND_SERVICE_CONFIG_KEY, null);

        if (savedForegroundServiceConfig == null) {
            // No cached value - try to load it from metadata
            Bundle bundle = quinoaContext.getApplicationMetaData();
            if (bundle == null) {
                // No metadata at all! Something has gone wrong
                TRACER.traceError(new RuntimeException("Unable to retrieve application metadata"));
                return DISABLED_FOREGROUND_SERVICE;
            }
            // Bundle.getBoolean gives false for a missing key and getString gives null, so an
            // unset title or message arrives as null.
            boolean useForegroundService = bundle.getBoolean("com.talvato.default_enable_foreground_service");
            String notificationTitle = bundle.getString("com.talvato.default_foreground_service_notification_title");
            String notificationDescription = bundle.getString("com.talvato.default_foreground_service_notification_message");
            boolean clickOpensApp = bundle.getBoolean("com.talvato.foreground_notification_click_opens_app");
            // Defaults to -1 when not specified
            int offsiteNotificationId = bundle.getInt("com.talvato.third_party_notification_id", -1);
            // May be null if not specified
            String moreInfoActivityName = bundle.getString("com.talvato.custom_more_info_activity", null);
            // The config built from meta-data is not saved, so every call made before a save reads
            // the meta-data again.
            return new ForegroundServiceConfig(useForegroundService, clickOpensApp, notificationTitle, notificationDescription, offsiteNotificationId, moreInfoActivityName);
        }
        try {
            // We have serialized config saved in preferences - try to deserialize it
            return GlobalGson.INSTANCE.fromJson(savedForegroundServiceConfig, ForegroundServiceConfig.class);
        } catch(Exception ex) {
            // A saved value that fails to parse stays stored, so later calls also return the
            // disabled config until a new one is saved.
            TRACER.traceError(ex);
            return DISABLED_FOREGROUND_SERVICE;
        }
    }

    /**
     * Overwrites any earlier stop time with the current time from the supplied helper.
     */
    public void saveBadAreaSdkStopTime(TimeHelper timeHelper) {
        long timeNow = timeHelper.getCurrentTimeInMills();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(BAD_AREA_SDK_STOP_KEY, timeNow);
        editor.apply();
    }


    /**
     * With 3 shutoff days stored, the duration is 259,200,000 ms. Two days after a stop, the
     * elapsed 172,800,000 ms is less than that, so the result is false; at exactly three days it
     * becomes true. With nothing stored, 7 days apply.
     */
    public boolean haveShutoffDaysPassedSinceStoppingSdkDueToBadArea(TimeHelper timeHelper) {
        long timeNow = timeHelper.getCurrentTimeInMills();
        long shutoffDaysDurationMillis = TimeConstants.DAY.numMs(preferences.getInt(SHUTOFF_DAYS_KEY 
            ,SHUTOFF_DAYS_DEFAULT_DURATION));
        // Without a stored stop time the shutoff period counts as passed
        long lastStopTime = preferences.getLong(BAD_AREA_SDK_STOP_KEY, timeNow - shutoffDaysDurationMillis);
        // The comparison is inclusive, so the result is true at exactly the end of the period.
        return (timeNow - lastStopTime) >= shutoffDaysDurationMillis;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setShutoffDays(int shutoffDays) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SHUTOFF_DAYS_KEY, shutoffDays);
        editor.apply();
    }
}
