/*
 * The JobScheduler form of the home and work identification for Android 5.1 and up; the next run
 * is set up by the periodic scheduler in rescheduleSelf.
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talvato.android.quinoa.lib.BaseJobService;

/**
 * Identifies the user's home and work from the recent visits.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class PersonalizedPlacesIdentifierJobService extends BaseJobService {
    @Override
    protected void doWork(final JobParameters params) {
        // The job's extras are a PersistableBundle, copied into a Bundle because the task reads a
        // Bundle.
        new PersonalizedPlacesIdentifierTask(getQuinoaContext()).doJob(new android.os.Bundle(params.getExtras()));
        jobFinished(params, false);
    }

    @Override
    protected void rescheduleSelf(final JobParameters params) {
        createPeriodicServiceScheduler().schedulePersonalizedPlacesIdentification();
    }

    @Override
    protected boolean stopWork(final JobParameters params) {
        return false;
    }
}
