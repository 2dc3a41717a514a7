/*
 * Decides whether the visit detector should be restarted based on how long the travel-and-arrival
 * foreground service has been running. The start time is read from the shared-preferences store
 * ARRIVAL_FOREGROUND_SERVICE_FILES_STORE under ARRIVAL_FOREGROUND_SERVICE_START_TIME_KEY, and the
 * key's presence alone is taken to mean the service is running. If the elapsed time on the
 * TimeHelper clock exceeds the threshold given at construction, the detector is stopped and then
 * started again. Otherwise only a trace is written. This class reads the stored key but never
 * writes or removes it.
 */
package com.talvato.android.quinoa.lib.visit.foregroundservice.detector;

import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.visit.VisitDetector;

public class ForegroundServiceDetectorTask {
    // 3 hours
    @VisibleForTesting
    /* package */ static final long DEFAULT_FOREGROUND_SERVICE_RUNNING_THRESHOLD_MS = TimeConstants.MILLISECOND.fromSeconds(10800L);


    /**
     * The store and key names are public so the code that records the start time can use the same
     * strings; a mismatch would make every check report that the service is not running.
     */
    public static final String ARRIVAL_FOREGROUND_SERVICE_FILES_STORE = "arrival_foreground_detector_file_store";
    public static final String ARRIVAL_FOREGROUND_SERVICE_START_TIME_KEY = "start_time";

    @VisibleForTesting
    private final static Tracer TRACER = new Tracer(ForegroundServiceDetectorTask.class.getSimpleName());

    private final VisitDetector visitDetector;
    private final TimeHelper timeHelper;
    private final long serviceRunningTimeThresholdMs;

    /* package */ ForegroundServiceDetectorTask(VisitDetector visitDetector,
                                                TimeHelper timeHelper, long serviceRunningTimeThresholdMs) {

        this.visitDetector = visitDetector;
        this.timeHelper = timeHelper;

        this.serviceRunningTimeThresholdMs = serviceRunningTimeThresholdMs;
    }

    /**
     * Handles the main functionality of checking when a service was started
     * and if it has been running longer than the threshold then restart the {@link VisitDetector}
     * so that it can leverage a freshly restarted service
     */
    /* package */ void checkAndRestartVisitDetector(QuinoaContext quinoaContext) {

        SharedPreferences sharedPreferences = quinoaContext.getSharedPreferences(ARRIVAL_FOREGROUND_SERVICE_FILES_STORE);
        // Only presence is tested here; the stored value is read afterwards.
        boolean serviceStillRunning = sharedPreferences.contains(ARRIVAL_FOREGROUND_SERVICE_START_TIME_KEY);

        // check initial start is present
        if (serviceStillRunning) {

            // The 0 default would only apply if the key disappeared between the two calls, and it
            // would then look like a very long run.
            long startTime = sharedPreferences.getLong(ARRIVAL_FOREGROUND_SERVICE_START_TIME_KEY, 0l);
            boolean foregroundServiceRunningTooLong = foregroundServiceRunningTooLong(startTime);

            //check for >X hours
            if (foregroundServiceRunningTooLong) {
                TRACER.trace("TravelAndArrivalForegroundService has been running > " + serviceRunningTimeThresholdMs + " ms. Restarting VD.");
                // Restarting is a stop followed by a start on the same detector. The stored start
                // time is left unchanged, so later checks keep seeing the old value unless
                // something else rewrites it.
                visitDetector.stop();
                visitDetector.start();
            } else {
                TRACER.trace("TravelAndArrivalForegroundService has been running < " + serviceRunningTimeThresholdMs + " ms. Not restarting VD.");
            }
        } else {
            TRACER.trace("No key present and thus service is not running.");
        }
    }

    private boolean foregroundServiceRunningTooLong(long startTime) {
        long currentTimeInMillis = timeHelper.getCurrentTimeInMills();
        // If the clock is behind the stored start time, this difference is negative and no restart
        // happens.
        long runningTime = currentTimeInMillis - startTime;

        TRACER.trace("serviceRunningTime=" + runningTime + ",current Time=" + currentTimeInMillis + ",service start time=" + startTime);

        // The comparison is strict. For example, with a threshold of 10,800,000 ms, a start time
        // of 1,000 and a current time of 10,801,000 give exactly the threshold and no restart,
        // while one more millisecond triggers it.
        return runningTime > serviceRunningTimeThresholdMs;
    }
}
