/*
 * Builds JobScheduler JobInfo objects for a JobService class, deriving job ids from the class name
 * so each service keeps stable ids. One-shot jobs take their settings from arguments. Periodic and
 * delayed jobs read theirs from a filled JobSchedulerTaskParams. The class requires Android 5.1,
 * and the periodic builder requires 7.0.
 */
package com.talvato.android.quinoa.lib.jobs;

import android.app.job.JobInfo;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import com.talvato.android.quinoa.lib.QuinoaContext;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public final class JobSchedulerTaskHelper {
    private static final int CLASS_HASHCODE_TO_JOBID_PERIODIC_OFFSET = 1;
    public static final long NO_DELAY = 0L;

    private JobSchedulerTaskHelper() {
    }

    /**
     * Computes the Job Id assuming it's not a periodic job.
     *
     * @param jobServiceClass job service class
     * @return jobId
     */
    static int getOneShotJobid(Class<? extends JobService> jobServiceClass) {
        // String hashCode is deterministic, so the id stays the same across processes for the same
        // class name. A class without a canonical name, such as an anonymous one, throws
        // NullPointerException here.
        return jobServiceClass.getCanonicalName().hashCode();
    }

    static int getPeriodicJobid(Class<? extends JobService> jobServiceClass) {
        // Subtracting 1 keeps this id distinct from the one-shot id of the same class, because
        // scheduling with an existing id replaces that job. Integer.MIN_VALUE wraps to
        // Integer.MAX_VALUE.
        return jobServiceClass.getCanonicalName().hashCode() - CLASS_HASHCODE_TO_JOBID_PERIODIC_OFFSET;
    }

    static JobInfo buildOneShotJobInfo(Class<? extends JobService> jobServiceClass,
                                       PersistableBundle extras, QuinoaContext quinoaContext, boolean anyNetwork, boolean requiresCharging) {
        int jobId = getOneShotJobid(jobServiceClass);
        ComponentName componentName = new ComponentName(quinoaContext.getContext(), jobServiceClass);
        // A zero minimum latency and a zero override deadline make the job run at once, even if
        // its network or charging constraints are not met.
        JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName)
                .setMinimumLatency(NO_DELAY)
                .setOverrideDeadline(NO_DELAY)
                .setExtras(extras);
        // When anyNetwork is false no network type is set, so the job has no network requirement.
        if (anyNetwork)
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(requiresCharging);
        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    static JobInfo buildPeriodicTask(Class<? extends JobService> jobServiceClass,
                                     JobSchedulerTaskParams taskParams, QuinoaContext quinoaContext) {

        final String jobServiceClassName = jobServiceClass.getName();
        int jobId = getPeriodicJobid(jobServiceClass);
        ComponentName componentName = new ComponentName(quinoaContext.getContext(), jobServiceClassName);


        // The second setPeriodic argument is the flex interval, taken here from the override
        // deadline field. This two-argument form needs API 24.
        return new JobInfo.Builder(jobId, componentName)
                .setPeriodic(taskParams.getNewPeriod(), taskParams.getNewOverrideDeadline())
                .setRequiredNetworkType(taskParams.getNewNetworkType())
                .setRequiresCharging(taskParams.requiresCharging())
                .setExtras(taskParams.getNewExtras())
                .build();
    }

    static JobInfo buildDelayedTask(Class<? extends JobService> jobServiceClass,
                                    JobSchedulerTaskParams taskParams, QuinoaContext quinoaContext) {

        final String jobServiceClassName = jobServiceClass.getName();
        int jobId = getPeriodicJobid(jobServiceClass);
        ComponentName componentName = new ComponentName(quinoaContext.getContext(), jobServiceClassName);


        return new JobInfo.Builder(jobId, componentName)
                .setMinimumLatency(taskParams.getNewMinumLatency())
                .setOverrideDeadline(taskParams.getNewOverrideDeadline())
                .setRequiredNetworkType(taskParams.getNewNetworkType())
                .setRequiresCharging(taskParams.requiresCharging())
                .setExtras(taskParams.getNewExtras())
                .build();
    }
}
