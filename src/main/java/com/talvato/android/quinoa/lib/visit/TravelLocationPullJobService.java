/*
 * Decides after each run whether the job should be queued again. A run whose job id matches the
 * scheduler's immediate job id is not rescheduled. Any other id is passed back to the scheduler
 * together with the job's extras.
 */
package com.talvato.android.quinoa.lib.visit;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class TravelLocationPullJobService extends VisitLocationPullJobService {

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @Override
    public void scheduleNextRun(JobParameters jobParameters) {
        TravelJobScheduler travelJobScheduler = getTravelJobScheduler();
        // The only check is on the id; whatever the extras hold plays no part in this choice.
        if (jobParameters.getJobId() == travelJobScheduler.getImmediateJobId()) {
            tracer.trace("No rescheduling since immediate job id.");
        } else {
            tracer.trace("Rescheduling job.");
            travelJobScheduler.rescheduleSingleJob(jobParameters.getExtras());
        }
    }

    @VisibleForTesting
    TravelJobScheduler getTravelJobScheduler() {
        return new TravelJobScheduler(getQuinoaContext());
    }
}
