package com.talvato.android.quinoa.lib.jobs;

import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

public class EventTriggerByIntervalController {

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    static final String LAST_TRIGGER_TIME_SUFFIX = "_last_trigger_time";

    private SharedPreferences preferences;
    private TimeHelper timeHelper;

    public EventTriggerByIntervalController(QuinoaContext context, TimeHelper timeHelper) {
        preferences = context.getDefaultSharedPreferences();
        this.timeHelper = timeHelper;
    }

    /**
     * Return true while enough time has elapsed based on a given interval in milliseconds.
     *
     * @param key event key
     * @param intervalInMillis minimum interval between triggers
     * @return true if enough time has elapsed based on the interval, else false.
     */
    public boolean canTrigger(String key, long intervalInMillis) {
        // Stored per key under key + suffix. A missing value reads as 0.
        long lastTriggerTime = preferences.getLong(key + LAST_TRIGGER_TIME_SUFFIX, 0);
        long timeElapsed = timeHelper.getCurrentTimeInMills() - lastTriggerTime;
        // Zero means never triggered, so the first call always passes. If the clock moves
        // backwards, elapsed goes negative and this blocks until time catches up.
        return lastTriggerTime == 0 || (timeElapsed >= intervalInMillis);
    }

    /**
     * Store the current time as last trigger time for the given key.
     *
     * @param key event key
     */
    public void setTriggered(String key) {
        long currentTime = timeHelper.getCurrentTimeInMills();
        // apply writes to disk asynchronously but updates the in-memory preferences at once. A
        // canTrigger call right after this already sees the new time.
        preferences
                .edit()
                .putLong(key + LAST_TRIGGER_TIME_SUFFIX, currentTime)
                .apply();
    }
}
