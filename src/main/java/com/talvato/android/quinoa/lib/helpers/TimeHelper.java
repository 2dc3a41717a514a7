/*
 * Wraps the wall clock, the boot-relative clock and the time-zone offset so that tests can
 * substitute fixed values. It also checks whether the current hour falls in a window that may
 * cross midnight.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.TimeConstants;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Provides current time values and time window checks.
 */
public class TimeHelper {

    /**
     * These are the valid bounds for window hours, matching the range of Calendar.HOUR_OF_DAY.
     */
    private static final int MIN_HOUR_VALUE = 0;
    private static final int MAX_HOUR_VALUE = 23;
    private static final int MIN_MINUTE_VALUE = 0;
    private static final int MAX_MINUTE_VALUE = 59;


    /**
     * @return current time in mills
     */
    public long getCurrentTimeInMills() {
        return System.currentTimeMillis();
    }

    /**
     * @return elapsed realtime
     */
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public int getGmtOffsetInSeconds() {
        return getGmtOffsetInSeconds(new GregorianCalendar());
    }

    @VisibleForTesting
    int getGmtOffsetInSeconds(Calendar calendar) {
        // The offset includes any daylight saving in effect at the calendar's instant: UTC+2 gives
        // 7200000 ms, which converts to 7200 seconds.
        final int gmtOffsetInMillis = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        return (int) TimeConstants.MILLISECOND.asSeconds(gmtOffsetInMillis);
    }

    /**
     * Returns false if either bound is outside 0 to 23. Both bounds are inclusive whole hours:
     * with 8 and 19, 19:45 is inside and 20:00 is outside.
     */
    public boolean isWithinRestrictedTimeWindow(Calendar currentCalendarTime, int windowStartHour, int windowEndHour) {
        if (isRestrictedHourInvalid(windowStartHour) || isRestrictedHourInvalid(windowEndHour)) {
            return false;
        }

        int currentHour = currentCalendarTime.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendarTime.get(Calendar.MINUTE);

        if (windowStartHour <= windowEndHour) {
            return (currentHour >= windowStartHour) && (currentMinute >= MIN_MINUTE_VALUE)
                    && (currentHour <= windowEndHour) && (currentMinute <= MAX_MINUTE_VALUE);
        } else {
            // A start later than the end wraps past midnight: with 22 and 6, hours 23 and 3 are
            // inside and hour 12 is outside.
            return ((currentHour >= windowStartHour) && (currentMinute >= MIN_MINUTE_VALUE))
                    || ((currentHour <= windowEndHour) && (currentMinute <= MAX_MINUTE_VALUE));
        }
    }

    private boolean isRestrictedHourInvalid(int hour) {
        return hour < MIN_HOUR_VALUE || hour > MAX_HOUR_VALUE;
    }
}
