/*
 * The JobScheduler form of the event upload for Android 5.1 and up; the verification flag is read
 * from the job's extras.
 */
package com.talvato.android.quinoa.lib.events.uploader;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;

/**
 * Uploads the finished event files.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class EventUploadingJobService extends BaseJobService {
    @Override
    protected void doWork(final JobParameters params) {
        // The upload runs to its end inside this call, and only then is the job marked finished;
        // false asks for no retry of this run.
        new EventUploadingTask(getQuinoaContext()).doJob(params.getExtras().getBoolean(DataCollectionVerification.EXTRA_TESTING, false));
        jobFinished(params, false);
    }

    @Override
    protected void rescheduleSelf(final JobParameters params) {
        // The next run comes from the periodic scheduler, not from a retry of this job.
        createPeriodicServiceScheduler().scheduleEventUploading();
    }

    @Override
    protected boolean stopWork(final JobParameters params) {
        // Returns false, so a stopped run asks for no retry.
        return false;
    }
}
