/*
 * The JobScheduler form of the heartbeat for Android 5.1 and up: each run logs one HEARTBEAT event
 * with this class and "doWork", then finishes at once.
 */
package com.talvato.android.quinoa.lib.heartbeat;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;

/**
 * Records a heartbeat event, so the server sees that the SDK runs.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class HeartbeatJobService extends BaseJobService {
    @Override
    protected void doWork(final JobParameters params) {
        GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.HEARTBEAT, getClass(), "doWork");
        // False asks for no retry; the next heartbeat comes from rescheduleSelf through the
        // periodic scheduler.
        jobFinished(params, false);
    }

    @Override
    protected void rescheduleSelf(final JobParameters params) {
        createPeriodicServiceScheduler().scheduleHeartbeat();
    }

    @Override
    protected boolean stopWork(final JobParameters params) {
        return false;
    }
}
