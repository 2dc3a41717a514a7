package com.talvato.android.quinoa.lib.visit;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.BundleUtil;

/**
 * Schedules the location pulls that watch for a departure while the device stays at a place: a
 * periodic job of {@link StationaryLocationPullJobService}, or one immediate run.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
class StationaryJobScheduler {
    static final String PERIODIC_JOB_ID = "PeriodicStationaryJob";
    static final String IMMEDIATE_JOB_ID = "ImmediateStationaryJob";

    private final QuinoaContext quinoaContext;

    StationaryJobScheduler(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    void schedule(long periodMs, Bundle bundle) {
        getJobScheduler().schedule(builder(PERIODIC_JOB_ID, bundle).setPeriodic(periodMs).build());
    }

    void scheduleImmediate(Bundle bundle) {
        getJobScheduler().schedule(builder(IMMEDIATE_JOB_ID, bundle).setMinimumLatency(0).setOverrideDeadline(0).build());
    }

    void cancelAll() {
        getJobScheduler().cancel(PERIODIC_JOB_ID.hashCode());
        getJobScheduler().cancel(IMMEDIATE_JOB_ID.hashCode());
    }

    private JobInfo.Builder builder(String jobId, Bundle bundle) {
        return new JobInfo.Builder(jobId.hashCode(), new ComponentName(quinoaContext.getContext(), StationaryLocationPullJobService.class))
                .setPersisted(false)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setExtras(BundleUtil.toPersistableBundle(bundle));
    }

    private JobScheduler getJobScheduler() {
        return quinoaContext.getJobScheduler();
    }
}
