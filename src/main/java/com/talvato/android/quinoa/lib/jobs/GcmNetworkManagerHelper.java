/*
 * Builds Google Play services GCM Network Manager tasks for a service class: one-off tasks that
 * run now or within a delay window, and periodic tasks. Every task is non-persisted and does not
 * require charging. One-off tags get a suffix, so a one-off and a periodic task built from the
 * same base tag end up with distinct tags.
 */
package com.talvato.android.quinoa.lib.jobs;

import android.os.Bundle;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;

final class GcmNetworkManagerHelper {
    static final String ONEOFF_TASK_SUFFIX = ".oneoff";
    /**
     * This is the shortest window end allowed for one-off tasks, and also the end of the immediate
     * window of 0 to 5 seconds.
     */
    static final long MIN_FIRST_FIRE_SECS = 5L;
    static final long MIN_WINDOW_START_SECS = 0L;

    private static final boolean REQUIRES_CHARGING = false;
    private static final boolean PERSISTED = false;

    private GcmNetworkManagerHelper() {
    }

    /**
     * Runs as soon as possible within 0 to 5 seconds. With updateCurrent false, an already
     * scheduled task with the same tag is left in place.
     */
    static OneoffTask buildImmediateOneoffTask(Class task, String tag, Bundle extras) {
        return buildOneoffTask(task, tag, extras, MIN_WINDOW_START_SECS, MIN_FIRST_FIRE_SECS, false, false);
    }

    static OneoffTask buildDelayedOneoffTask(Class task, String tag, Bundle extras, long windowStartTimeInSeconds,
                                             long windowEndTimeInSeconds, boolean updateCurrent, boolean anyNetwork) {
        return buildOneoffTask(task, tag, extras, windowStartTimeInSeconds, windowEndTimeInSeconds, updateCurrent, anyNetwork);
    }

    private static OneoffTask buildOneoffTask(Class task, String tag, Bundle extras, long windowStartTimeInSeconds, long windowEndTimeInSeconds,
                                              boolean updateCurrent, boolean anyNetwork) {
        // Any window ending at or before 5 seconds is widened to 0 to 5, whatever its start: 3 to
        // 4 becomes 0 to 5, while 10 to 20 is kept.
        if (windowEndTimeInSeconds <= MIN_FIRST_FIRE_SECS) {
            windowEndTimeInSeconds = MIN_FIRST_FIRE_SECS;
            windowStartTimeInSeconds = MIN_WINDOW_START_SECS;
        }

        OneoffTask.Builder oneoffTaskBuilder = new OneoffTask.Builder()
                .setService(task)
                .setTag(tag + ONEOFF_TASK_SUFFIX)
                .setPersisted(PERSISTED)
                .setRequiresCharging(REQUIRES_CHARGING)
                .setExecutionWindow(windowStartTimeInSeconds, windowEndTimeInSeconds)
                .setUpdateCurrent(updateCurrent)
                .setExtras(extras);

        if (anyNetwork) {
            oneoffTaskBuilder.setRequiredNetwork(com.google.android.gms.gcm.Task.NETWORK_STATE_CONNECTED);
        } else {
            oneoffTaskBuilder.setRequiredNetwork(com.google.android.gms.gcm.Task.NETWORK_STATE_ANY);
        }

        return oneoffTaskBuilder.build();
    }

    /**
     * Unlike one-off tasks, the tag is used unchanged, and the period is given in seconds.
     */
    static PeriodicTask buildPeriodicTask(Class task, String tag, long periodInSeconds, boolean updateCurrent,
                                          boolean anyNetwork, Bundle extras) {
        PeriodicTask.Builder periodicTaskBuilder = new PeriodicTask.Builder()
                .setService(task)
                .setTag(tag)
                .setPersisted(PERSISTED)
                .setRequiresCharging(REQUIRES_CHARGING)
                .setPeriod(periodInSeconds)
                .setUpdateCurrent(updateCurrent)
                .setExtras(extras);

        if (anyNetwork) {
            periodicTaskBuilder.setRequiredNetwork(com.google.android.gms.gcm.Task.NETWORK_STATE_CONNECTED);
        } else {
            periodicTaskBuilder.setRequiredNetwork(com.google.android.gms.gcm.Task.NETWORK_STATE_ANY);
        }

        return periodicTaskBuilder.build();
    }
}
