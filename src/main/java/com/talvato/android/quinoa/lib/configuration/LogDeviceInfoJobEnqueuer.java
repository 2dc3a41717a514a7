/*
 * Schedules a one-off background request to log device info and check SDK state, at most once per
 * trigger interval as judged by the event trigger controller. When the controller allows it, a
 * bundle flagged with the tag is handed to the job scheduler, through a job service on newer
 * platform levels and a GCM task on older ones; otherwise only the skip is traced.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.jobs.EventTriggerByIntervalController;
import com.talvato.android.quinoa.lib.jobs.SenseJobScheduler;

public class LogDeviceInfoJobEnqueuer {

    public static final String LOG_DEVICE_INFO_AND_CHECK_SDK_STATE_TAG = "LogDeviceInfoAndCheckSdkState";
    /**
     * Interval handed to the controller for this tag, computed as TimeConstants.DAY.numMs(7);
     * package-visible so tests can read it.
     */
    @VisibleForTesting
    static final long LOG_DEVICE_INFO_AND_CHECK_SDK_STATE_TRIGGER_INTERVAL_MS = TimeConstants.DAY.numMs(7);
    private static final Tracer TRACER = new Tracer(LogDeviceInfoJobEnqueuer.class.getSimpleName());

    private final SenseJobScheduler senseJobScheduler;
    private final EventTriggerByIntervalController eventTriggerController;

    public LogDeviceInfoJobEnqueuer(SenseJobScheduler senseJobScheduler,
                                    EventTriggerByIntervalController eventTriggerController) {
        this.senseJobScheduler = senseJobScheduler;
        this.eventTriggerController = eventTriggerController;
    }

    public void enqueueJob() {
        if (shouldLogDeviceInfo()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(LOG_DEVICE_INFO_AND_CHECK_SDK_STATE_TAG, true);

            // API level 22 (LOLLIPOP_MR1) and above use the job service class; lower levels fall
            // back to the GCM service, which is also given the tag as an argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                senseJobScheduler.scheduleSingleJob(ConfigDownloadJobService.class, bundle, true, false);
            } else {
                senseJobScheduler.scheduleSingleGcmTask(ConfigDownloadGcmService.class, LOG_DEVICE_INFO_AND_CHECK_SDK_STATE_TAG, bundle, true, false);
            }
        } else {
            TRACER.trace("Skipping Log Device Info and Check Sdk State request");
        }
    }

    private boolean shouldLogDeviceInfo() {
        return eventTriggerController.canTrigger(LOG_DEVICE_INFO_AND_CHECK_SDK_STATE_TAG, LOG_DEVICE_INFO_AND_CHECK_SDK_STATE_TRIGGER_INTERVAL_MS);
    }
}
