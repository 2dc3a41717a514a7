package com.talvato.android.quinoa.lib.visit;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * Job service for the location pulls of {@link StationaryJobScheduler}. Its job is periodic, so no
 * next run is scheduled here.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class StationaryLocationPullJobService extends VisitLocationPullJobService {
    @Override
    void scheduleNextRun(JobParameters jobParameters) {
    }
}
