/*
 * Schedules one-off JobScheduler jobs that run TravelLocationPullJobService, with each job's start
 * time spread around a chosen period. A periodic chain starts with schedule at index 0;
 * rescheduleSingleJob then schedules the next job, flipping the index kept in the job extras so
 * that the job ids alternate between two names. scheduleImmediate adds a separate job that runs
 * without delay, and cancelAll removes every pending job aimed at that service. Job names are
 * turned into integer ids by hashing, so a given name always maps to the same id.
 */
package com.talvato.android.quinoa.lib.visit;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.BundleUtil;

/**
 * Each job is non-persisted and has no charging, idle or network requirement; only its timing
 * window and extras differ.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
class TravelJobScheduler {
    /**
     * Periodic job names are this prefix followed by the index 0 or 1.
     */
    @VisibleForTesting
    static final String PERIODIC_JOB_ID_PREFIX = "PeriodicTravelJob";
    @VisibleForTesting
    static final String IMMEDIATE_JOB_ID = "ImmediateTravelJob";

    /**
     * Extras key that holds the current index of the alternating periodic job.
     */
    @VisibleForTesting
    static final String JOB_INDEX_KEY = "travel_job_index_key";

    // Repeating jobs alternate between two job ids.
    private static final int MAX_JOB_IDS = 2;

    /**
     * Shared tracer used for the scheduling messages.
     */
    private static final Tracer TRACER = new Tracer(TravelJobScheduler.class.getSimpleName());

    private final QuinoaContext quinoaContext;

    TravelJobScheduler(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }


    /**
     * Copies the bundle so the caller's copy is not changed, and always starts the chain at index
     * 0. For example, a 60000 ms period gives a window of 30000 to 90000 ms from now.
     */
    void schedule(long periodMs, Bundle bundle) {
        Bundle localBundle = new Bundle(bundle);
        localBundle.putInt(JOB_INDEX_KEY, 0);
        long minimumLatencyMs = calculateWindowStart(periodMs);
        long maximumLatencyMs = calculateWindowEnd(periodMs);
        JobInfo job = buildJob(PERIODIC_JOB_ID_PREFIX + 0,
                minimumLatencyMs, maximumLatencyMs,
                BundleUtil.toPersistableBundle(localBundle));
        TRACER.trace("Scheduling job " + PERIODIC_JOB_ID_PREFIX + "_" + 0 + " to run between " +
                minimumLatencyMs + "ms and " + maximumLatencyMs + "ms from now.");
        getJobScheduler().schedule(job);
    }

    void rescheduleSingleJob(PersistableBundle bundle) {
        // Works on a copy of the extras and flips the index, 0 to 1 or 1 to 0, so the next job
        // gets a different id from the one just used. A missing index counts as 0.
        PersistableBundle localBundle = new PersistableBundle(bundle);
        int currentIndex = localBundle.getInt(JOB_INDEX_KEY, 0);
        int nextIndex = (currentIndex + 1) % MAX_JOB_IDS;
        localBundle.putInt(JOB_INDEX_KEY, nextIndex);
        // The period comes from the extras' extra_alarm_interval, which the first schedule call
        // passes through from its bundle, and falls back to DEFAULT_ALARM_INTERVAL_MS when absent.
        long periodMs = localBundle.getLong("extra_alarm_interval",
                VisitLocationAlarmIntentService.DEFAULT_ALARM_INTERVAL_MS);
        long minimumLatencyMs = calculateWindowStart(periodMs);
        long maximumLatencyMs = calculateWindowEnd(periodMs);
        JobInfo job = buildJob(PERIODIC_JOB_ID_PREFIX + nextIndex,
                minimumLatencyMs, maximumLatencyMs, localBundle);
        TRACER.trace("Scheduling job " + PERIODIC_JOB_ID_PREFIX + "_" + nextIndex + " to run between " +
                minimumLatencyMs + "ms and " + maximumLatencyMs + "ms from now.");
        getJobScheduler().schedule(job);
    }

    void scheduleImmediate(Bundle bundle) {
        // A minimum latency and deadline of 0 let the job run as soon as the scheduler allows,
        // under its own fixed id, separate from the periodic ids.
        JobInfo job = buildJob(IMMEDIATE_JOB_ID, 0, 0, BundleUtil.toPersistableBundle(bundle));
        getJobScheduler().schedule(job);
    }

    int getImmediateJobId() {
        // Hashes the same name that scheduleImmediate uses, so callers can recognise the immediate
        // job by its id.
        return convertIdToJobId(IMMEDIATE_JOB_ID);
    }

    void cancelAll() {
        // Matches on the target service class rather than on id, so the immediate job and both
        // periodic jobs are all cancelled.
        final JobScheduler jobScheduler = getJobScheduler();
        for(JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getService().getClassName().equals(TravelLocationPullJobService.class.getName())) {
                jobScheduler.cancel(jobInfo.getId());
            }
        }
    }

    private ComponentName createComponent() {
        return new ComponentName(quinoaContext.getContext(), TravelLocationPullJobService.class);
    }

    private JobInfo buildJob(String jobId, long minimumLatencyMs, long maximumLatencyMs, PersistableBundle bundle) {
        // The minimum latency and the override deadline bound the window in which the job may
        // start.
        return new JobInfo.Builder(convertIdToJobId(jobId), createComponent())
                .setMinimumLatency(minimumLatencyMs)
                .setOverrideDeadline(maximumLatencyMs)
                .setPersisted(false)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setExtras(bundle)
                .build();
    }

    /**
     * Derives the numeric job id from the job name, so the same name always maps to the same job.
     */
    private int convertIdToJobId(String jobId) {
        return jobId.hashCode();
    }

    private long calculateWindowStart(long periodMs) {
        // Half a period early: a 5 ms period gives 5 - 2 = 3 ms, because of integer division.
        return periodMs - (periodMs / 2);
    }

    private long calculateWindowEnd(long periodMs) {
        // Half a period late: a 5 ms period gives 5 + 2 = 7 ms, so the window is centred on the
        // period.
        return periodMs + (periodMs / 2);
    }

    @VisibleForTesting
    JobScheduler getJobScheduler() {
        return quinoaContext.getJobScheduler();
    }
}
