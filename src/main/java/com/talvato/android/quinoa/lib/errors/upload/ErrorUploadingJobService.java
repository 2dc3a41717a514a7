/*
 * Runs the error upload as a JobScheduler job on the calling thread, then finishes the job.
 */
package com.talvato.android.quinoa.lib.errors.upload;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talvato.android.quinoa.lib.BaseJobService;

/**
 * Uploads the recorded errors.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class ErrorUploadingJobService extends BaseJobService {
    @Override
    protected void doWork(final JobParameters params) {
        new ErrorUploadingTask(getQuinoaContext()).doJob();
        // false tells the system that this run needs no reschedule.
        jobFinished(params, false);
    }

    @Override
    protected void rescheduleSelf(final JobParameters params) {
        // Rescheduling goes through the periodic scheduler, not through the job's own retry.
        createPeriodicServiceScheduler().scheduleErrorUploading();
    }

    @Override
    protected boolean stopWork(final JobParameters params) {
        // Returning false means a job stopped early is not retried.
        return false;
    }
}
