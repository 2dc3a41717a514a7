package com.talvato.android.quinoa.lib.jobs;

import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.util.Calendar;

/**
 * Responsible for managing last execution time and last success execution time
 */
public class ScheduledServiceManager {

    /**
     * This forward reference works only because SCHEDULED_SERVICE_MANAGER_STORE is a compile-time
     * constant whose value is inlined. If it stopped being one, TRACER would see null here.
     */
    private static final Tracer TRACER = new Tracer(ScheduledServiceManager.SCHEDULED_SERVICE_MANAGER_STORE);
    static final String SCHEDULED_SERVICE_MANAGER_STORE  = "ScheduledServiceManager";
    /**
     * Keys are prefix plus job name, so two jobs with the same name share the same stored times.
     */
    static final String LAST_EXECUTION_TIME_PREFIX = "last_execution_time_";
    static final String LAST_SUCCESS_EXECUTION_TIME_PREFIX = "last_success_execution_time_";

    private SharedPreferences preferences;
    private TimeHelper timeHelper;

    /**
     * Constructor
     *
     * @param senseContext instance of {@link QuinoaContext} to get the storage
     * @param timeHelper instance of {@link TimeHelper} to get the current time
     */
    public ScheduledServiceManager(QuinoaContext senseContext, TimeHelper timeHelper) {
        preferences = senseContext.getMultiProcessSharedPreferences(SCHEDULED_SERVICE_MANAGER_STORE);
        this.timeHelper = timeHelper;
    }

    /**
     * Save last execution time for a particular service
     *
     * @param jobName the name of the scheduled service that is running
     */
    public void saveLastExecutionTime(String jobName) {
        TRACER.trace("Saving last execution time for " + jobName);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read in this process right afterwards sees the new time.
        preferences.edit().putLong(LAST_EXECUTION_TIME_PREFIX + jobName, timeHelper.getCurrentTimeInMills()).apply();
    }

    /**
     * Retrieve last execution for one of the services
     *
     * @param jobName the name of the scheduled service
     * @return the last execution time for the service or 0 if there isn't one
     */
    public long getLastExecutionTime(String jobName) {
        // A result of 0 means the job has never run, and computeFirstFireInSeconds treats it as
        // due now.
        return preferences.getLong(LAST_EXECUTION_TIME_PREFIX + jobName, 0);
    }

    /**
     * Save the last success execution time for one of the services
     *
     * @param jobName the name of the scheduled service that is running
     */
    public void saveLastSuccessExecutionTime(String jobName) {
        TRACER.trace("Saving last success execution time for " + jobName);
        preferences.edit().putLong(LAST_SUCCESS_EXECUTION_TIME_PREFIX + jobName, timeHelper.getCurrentTimeInMills()).apply();
    }

    /**
     * Retrieve last success execution time
     */
    public long getLastSuccessExecutionTime(String jobName) {
        return preferences.getLong(LAST_SUCCESS_EXECUTION_TIME_PREFIX + jobName, 0);
    }

    /**
     * Clear all stored info for all services (reinstall state)
     */
    public void clearAllInfo() {
        // This removes both kinds of timestamp for every job, so every job then reads as never
        // run.
        preferences.edit().clear().apply();
    }

    /**
     * Uses the current time and the last execution time to work out the first fire time in seconds
     * from now, in order to work out how to run the job again.
     *
     * @param jobName the name of the service being run
     * @param intervalSecs the interval at which the service should run
     * @return the number of seconds that the job should start from from now, or -1 if it should not fire
     */

    public long computeFirstFireInSeconds(String jobName, long intervalSecs) {
        // Returns only 5 or -1. For example, with a 3600 s interval, a job last run 3000 s ago is
        // due in 600 s and gets -1, while one last run 3598 s ago, or overdue, gets 5.
        long lastExecutionTime = getLastExecutionTime(jobName);
        if (lastExecutionTime != 0) {
            long maxWindowEndTimeInMillis = lastExecutionTime + TimeConstants.MILLISECOND.fromSeconds(intervalSecs);
            long milliSecsToExecuteTheJobFromNow = maxWindowEndTimeInMillis - timeHelper.getCurrentTimeInMills();
            long secsFromNowToExecuteTheJob = TimeConstants.MILLISECOND.asSeconds(milliSecsToExecuteTheJobFromNow);
            // An overdue job gives a negative value here, so it is clamped to the same 5 s as one
            // due within 5 s.
            if (secsFromNowToExecuteTheJob < 5) {
                TRACER.trace("Computer First Fire for " + jobName + " at 5s");
                return 5;
            }
            else {
                TRACER.trace("Computer First Fire for " + jobName + " NOT FIRING");
                return -1;
            }
        }
        else {
            TRACER.trace("Computer First Fire for " + jobName + " at 5s");
            return 5;
        }
    }

    /**
     * Uses the current time and the last execution time to work out the first fire time in millis
     * from now, in order to work out how to run the job again.
     *
     * @param jobName the name of the service being run
     * @param intervalInMillis the interval at which the service should run
     * @return the time that the job should start from as an absolute timestamp in ms
     */
    public long computeFirstFireTimeInMillis(String jobName, long intervalInMillis) {
        // For a job that has never run this adds the interval to 0, a time long past, so the
        // current time is returned.
        long lastExecutionTimeInMillis = getLastExecutionTime(jobName);
        long firstFireTimeInMillis = lastExecutionTimeInMillis + intervalInMillis;
        // For example, last run 10:00 with a one-hour interval gives 11:00 if it is earlier than
        // 11:00 now, otherwise the current time.
        if (firstFireTimeInMillis > timeHelper.getCurrentTimeInMills()) {
            TRACER.trace("Computer First Fire for " + jobName + " at " + firstFireTimeInMillis + "ms restricted time window cause");
            return firstFireTimeInMillis;
        }
        else {
            TRACER.trace("Computer First Fire for " + jobName + " at " + timeHelper.getCurrentTimeInMills() + "ms");
            return timeHelper.getCurrentTimeInMills();
        }
    }

    /**
     * Uses the current time and the last execution time to work out the first fire time in millis
     * from now, in order to work out how to run the job again, checking whether that time is in the
     * restricted time window, and adjusting it if so.
     *
     * @param jobName the name of the service being run (for debugging purposes)
     * @param intervalInMillis the interval at which the service should run
     * @param restrictedStartHour the hour (24hr time) at which to start the restricted time window
     * @param restrictedEndHour the hour (24hr time) at which to end the restricted time window
     * @return the time that the job should start from, as an absolute timestamp in ms (or as the
     * first hour after the restricted time window)
     */
    public long computeFirstFireTimeInMillis(String jobName, long intervalInMillis, int restrictedStartHour, int restrictedEndHour) {
        long firstFireTimeInMillis = computeFirstFireTimeInMillis(jobName, intervalInMillis);

        // Calendar.getInstance() uses the default time zone, so the restricted hours are compared
        // in local time.
        Calendar firstFireTimeCalendar = Calendar.getInstance();
        firstFireTimeCalendar.setTimeInMillis(firstFireTimeInMillis);

        if (timeHelper.isWithinRestrictedTimeWindow(firstFireTimeCalendar, restrictedStartHour, restrictedEndHour)) {
            // First fire time is within our restricted time window, so try to adjust it
            TRACER.trace("Scheduled time is within restricted time window [" + restrictedStartHour + "," + restrictedEndHour + "]. Adjusting...");

            int currentHour = firstFireTimeCalendar.get(Calendar.HOUR_OF_DAY);
            // For a first fire time of 03:40 with end hour 6, this adds 4 hours to reach 07:40.
            // The minutes and seconds are then zeroed, giving 07:00:00.
            if (currentHour <= restrictedEndHour) {
                // Schedule for later today, first hour after restricted time window
                firstFireTimeCalendar.add(Calendar.HOUR_OF_DAY, (restrictedEndHour - currentHour) + 1);
            }
            else {
                // Schedule for next day, first hour after restricted time window
                firstFireTimeCalendar.add(Calendar.DATE, 1);
                // An end hour of 23 sets hour 24, which a lenient Calendar rolls to 00:00 of the
                // following day.
                firstFireTimeCalendar.set(Calendar.HOUR_OF_DAY, restrictedEndHour + 1);
            }
            // Also set the minutes and seconds to 0 so that it's always at xx:00:00
            firstFireTimeCalendar.set(Calendar.MINUTE, 0);
            // MILLISECOND is not reset, so the result keeps the sub-second part of the original
            // time.
            firstFireTimeCalendar.set(Calendar.SECOND, 0);
            TRACER.trace("Computer First Fire for " + jobName + " at " + timeHelper.getCurrentTimeInMills() + "ms restricted time window cause");
            return firstFireTimeCalendar.getTimeInMillis();
        }
        else {
            // First fire time is outside of our restricted time window, so we're okay
            TRACER.trace("Computer First Fire for " + jobName + " at " + firstFireTimeInMillis + "ms");
            return firstFireTimeInMillis;
        }
    }
}
