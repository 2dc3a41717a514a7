/*
 * Rate-limits an action in memory. hasPassed says whether the interval has elapsed since it last
 * returned true, and if so restarts the interval from now.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.support.annotation.VisibleForTesting;

public class TimeIntervalHelper {
    private long lastTime;
    private long intervalInMillis;

    public TimeIntervalHelper(long intervalInMillis) {
        this.intervalInMillis = intervalInMillis;
    }

    public boolean hasPassed() {
        long currentTime = getCurrentTime();
        // lastTime starts at 0, so the first call passes. It moves only on success: with 1000 ms
        // and lastTime 4200, a call at 5000 fails and one at 5200 passes.
        if (currentTime - lastTime >= intervalInMillis) {
            lastTime = currentTime;
            return true;
        }
        return false;
    }

    public long getIntervalInMillis() {
        return intervalInMillis;
    }

    @Override
    public String toString() {
        return "TimeIntervalHelper{" +
                "lastTime=" + lastTime +
                ", intervalInMillis=" + intervalInMillis +
                '}';
    }

    @VisibleForTesting
    long getCurrentTime() {
        return System.currentTimeMillis();
    }

    //Setters and Getters used for testing

    @VisibleForTesting
    void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @VisibleForTesting
    long getLastTime() {
        return lastTime;
    }
}
