package com.talvato.android.quinoa.lib.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.helpers.BundleUtil;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

/**
 * Schedule jobs based on the sdk version of the platform
 */
@TargetApi(Build.VERSION_CODES.N)
public class SenseJobScheduler {

    private static final Tracer TRACER = new Tracer(SenseJobScheduler.class.getSimpleName());
    /**
     * A one-off GCM task's window starts at the delay minus one fifth of it, using integer
     * division. For example, a 600 s delay gives a 480 to 600 s window and a 5 s delay gives 4 to
     * 5 s.
     */
    static final int GCM_TASK_START_WINDOW_MULTIPLIER = 5;
    private final QuinoaContext quinoaContext;
    private final GcmNetworkManager gcmNetworkManager;
    private final ScheduledServiceManager scheduledServiceManager;
    /**
     * Below minSdkVersionToUseJobScheduler, GCM is used. From there up to, but not including,
     * minSdkVersionToUsePeriodicJobScheduler, a delayed job is used. From that version on, a
     * periodic job is used.
     */
    private final int minSdkVersionToUseJobScheduler;
    private final int minSdkVersionToUsePeriodicJobScheduler;

    /**
     * Constructor
     *
     * @param senseContext instance of {@link QuinoaContext} local
     * @param gcmNetworkManager instance of {@link GcmNetworkManager}
     * @param scheduledServiceManager used for calculating the timings of the schedule
     */
    SenseJobScheduler(QuinoaContext senseContext, GcmNetworkManager gcmNetworkManager,
                      ScheduledServiceManager scheduledServiceManager,
                      int minSdkVersionToUseJobScheduler, int minSdkVersionToUsePeriodicJobScheduler) {
        this.quinoaContext = senseContext;
        this.gcmNetworkManager = gcmNetworkManager;
        this.scheduledServiceManager = scheduledServiceManager;
        this.minSdkVersionToUseJobScheduler = minSdkVersionToUseJobScheduler;
        this.minSdkVersionToUsePeriodicJobScheduler = minSdkVersionToUsePeriodicJobScheduler;
    }

    /**
     * Build a scheduler used for regular periodic services, based on the needs of these services
     *
     * @param senseContext instance of {@link QuinoaContext} local
     * @return a new instance of SenseJobScheduler
     */
    public static SenseJobScheduler buildForPeriodicServices(QuinoaContext senseContext) {
        // Gives delayed jobs on API 22 and 23, periodic jobs from API 24, and GCM tasks below API
        // 22.
        return new SenseJobScheduler(senseContext, senseContext.getGcmNetworkManager(),
                new ScheduledServiceManager(senseContext, new TimeHelper()),
                Build.VERSION_CODES.LOLLIPOP_MR1, Build.VERSION_CODES.N);
    }

    /**
     * Build a scheduler used for the Visit Detector, using JobScheduler only from API 26.
     *
     * @param senseContext instance of {@link QuinoaContext} local
     * @return a new instance of SenseJobScheduler
     */
    public static SenseJobScheduler buildForVisitDetector(QuinoaContext senseContext) {
        // Both limits are API 26, so the delayed-job range is empty: GCM below 26, periodic jobs
        // from 26.
        return new SenseJobScheduler(senseContext, senseContext.getGcmNetworkManager(),
                new ScheduledServiceManager(senseContext, new TimeHelper()),
                Build.VERSION_CODES.O, Build.VERSION_CODES.O);
    }

    /**
     * Schedule the specified job, based on the following conditions: <p/>
     * - a delayed JobScheduler job between the JobScheduler and periodic JobScheduler sdk versions <p/>
     * - a periodic JobScheduler job from the periodic JobScheduler sdk version <p/>
     * - Otherwise - a GCM network manager task <p/>
     *
     * @param jobRequest the request building up all of the fields necessary for scheduling the job.
     */
    public void scheduleJob(SenseJobRequest jobRequest) {
        // The legacy and latest ranges do not overlap, so at most one JobScheduler branch applies.
        // Anything below both limits falls through to GCM.
        if (shouldUseLegacyJobSchedulerApi()) {
            scheduleJobWithLegacyJobSchedulerApi(jobRequest);
        }
        else if (shouldUseLatestJobSchedulerApi()) {
            scheduleJobWithLatestJobSchedulerApi(jobRequest);
        }
        else {
            scheduleJobWithGcmTask(jobRequest);
        }
    }

    /**
     * Trigger instantly either the job or the gcm task, depending on the sdk version
     *
     * @param jobServiceClass the jobService to trigger on JobScheduler platforms
     * @param gcmTaskServiceClass the gcmTaskService to trigger for other platforms
     * @param requiresNetwork whether this requires network connectivity
     * @param requiresCharging whether this requires the device to be charging
     */
    public void triggerInstantly(Class<? extends BaseJobService> jobServiceClass,
                                 Class<? extends BaseGcmTaskService> gcmTaskServiceClass,
                                 Bundle bundle, boolean requiresNetwork, boolean requiresCharging) {
        // Any API level at or above minSdkVersionToUseJobScheduler uses a one-shot job, whether or
        // not periodic jobs are available.
        if (shouldUseAnyJobSchedulerApi()) {
            triggerInstantJob(jobServiceClass, bundle, requiresNetwork, requiresCharging);
        }
        else {
            triggerInstantGcmTask(gcmTaskServiceClass, bundle);
        }
    }

    public void scheduleSingleJob(Class<? extends BaseJobService> jobServiceClass,
                                  Bundle bundle, boolean requiresNetwork, boolean requiresCharging) {
        // Below minSdkVersionToUseJobScheduler this does nothing; there is no GCM fallback.
        if (shouldUseAnyJobSchedulerApi()) {
            triggerInstantJob(jobServiceClass, bundle, requiresNetwork, requiresCharging);
        }
    }

    public void scheduleSingleGcmTask(Class<? extends BaseGcmTaskService> gcmTaskServiceClass,
                                      String jobName, Bundle bundle, boolean requiresNetwork, boolean requiresCharging) {
        // With updateCurrent false, no job class and a fixed 5 s delay, the one-off window is 4 to
        // 5 s.
        SenseJobRequest senseJobRequest = new SenseJobRequest(0, false, null, gcmTaskServiceClass,
                jobName, requiresNetwork, requiresCharging, bundle);
        scheduleOneoffGcmTask(senseJobRequest, 5);
    }

    /**
     * Cancel any jobs / gcm tasks for the specified services
     *
     * @param jobServiceClass the specified class extending BaseJobService
     * @param gcmTaskServiceClass The specified class extending GcmTaskService
     */
    public void cancelJob(Class<? extends BaseJobService> jobServiceClass,
                          Class<? extends BaseGcmTaskService> gcmTaskServiceClass) {
        // GCM tasks are cancelled on every API level. On JobScheduler levels both the one-shot and
        // periodic ids are cancelled, since the job may have been scheduled in either form.
        gcmNetworkManager.cancelAllTasks(gcmTaskServiceClass);
        if (shouldUseAnyJobSchedulerApi()) {
            quinoaContext.getJobScheduler().cancel(JobSchedulerTaskHelper.getOneShotJobid(jobServiceClass));
            quinoaContext.getJobScheduler().cancel(JobSchedulerTaskHelper.getPeriodicJobid(jobServiceClass));
        }
    }

    /**
     * @return whether the API level is compatible with the legacy Android JobScheduler.
     */
    public boolean shouldUseLegacyJobSchedulerApi() {
        return Build.VERSION.SDK_INT >= minSdkVersionToUseJobScheduler &&
                Build.VERSION.SDK_INT < minSdkVersionToUsePeriodicJobScheduler;
    }

    /**
     * @return whether the API level is compatible with the any Android JobScheduler.
     */
    public boolean shouldUseAnyJobSchedulerApi() {
        return Build.VERSION.SDK_INT >= minSdkVersionToUseJobScheduler;
    }

    /**
     * @return whether the API level is compatible with the latest Android JobScheduler.
     */
    private boolean shouldUseLatestJobSchedulerApi() {
        return Build.VERSION.SDK_INT >= minSdkVersionToUsePeriodicJobScheduler;
    }

    /**
     * Register a Persistable Bundle Job Info with the specified job, interval, maxExecutionDelayMillis and network conditions
     *
     * @param jobRequest A job to schedule
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private void scheduleJobWithLegacyJobSchedulerApi(SenseJobRequest jobRequest) {

        JobSchedulerTaskParams jobSchedulerTaskParams = new JobSchedulerTaskParams();

        // Min latency is half the interval, deadline is the full interval
        jobSchedulerTaskParams.setNewMinumLatency(jobRequest.getIntervalMs() / 2);
        // For example, a 900 s interval gives a 450000 ms minimum latency and a 900000 ms
        // deadline.
        jobSchedulerTaskParams.setNewOverrideDeadline(jobRequest.getIntervalMs());

        if (jobRequest.requiresNetwork()) {
            jobSchedulerTaskParams.setNewNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        else {
            jobSchedulerTaskParams.setNewNetworkType(JobInfo.NETWORK_TYPE_NONE);
        }

        jobSchedulerTaskParams.setRequiresCharging(jobRequest.requiresCharging());

        jobSchedulerTaskParams.setNewExtras(BundleUtil.toPersistableBundle(jobRequest.getBundle()));

        JobInfo jobInfo = JobSchedulerTaskHelper.buildDelayedTask(
                jobRequest.getJobServiceClass(),
                jobSchedulerTaskParams,
                quinoaContext);

        // Go through all pending jobs to see if we've already scheduled this one with the same interval / deadline
        for (JobInfo pendingJob : quinoaContext.getJobScheduler().getAllPendingJobs()) {
            // Only the id and the two timings are compared, so a change in network, charging or
            // extras alone does not reschedule a pending job.
            if (jobInfo.getId() == pendingJob.getId() &&
                    pendingJob.getMinLatencyMillis() == jobInfo.getMinLatencyMillis() &&
                    pendingJob.getMaxExecutionDelayMillis() == jobInfo.getMaxExecutionDelayMillis()) {
                TRACER.trace("Job " + pendingJob.getService().getClassName() + " already scheduled with min latency "
                        + pendingJob.getMinLatencyMillis() + "ms at deadline " + pendingJob.getMaxExecutionDelayMillis() + "ms");
                return;
            }
        }

        TRACER.trace("Scheduling job " + jobInfo.getService().getClassName() + " with legacy JobScheduler API with min latency "
                + jobInfo.getMinLatencyMillis() + "ms at deadline " + jobInfo.getMaxExecutionDelayMillis() + "ms");

        // Cancel this job and start again with new settings
        quinoaContext.getJobScheduler().cancel(jobInfo.getId());
        quinoaContext.getJobScheduler().schedule(jobInfo);

        GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.DEBUG, SenseJobScheduler.class,
                jobRequest.getTag());
    }

    /**
     * Register a periodic Persistable Bundle Job Info with the specified job, interval and network conditions
     *
     * @param jobRequest A job to schedule
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void scheduleJobWithLatestJobSchedulerApi(SenseJobRequest jobRequest) {
        JobSchedulerTaskParams jobSchedulerTaskParams = new JobSchedulerTaskParams();
        jobSchedulerTaskParams.setNewPeriod(jobRequest.getIntervalMs());
        jobSchedulerTaskParams.setNewOverrideDeadline(jobRequest.getIntervalMs());

        if (jobRequest.requiresNetwork()) {
            jobSchedulerTaskParams.setNewNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        else {
            jobSchedulerTaskParams.setNewNetworkType(JobInfo.NETWORK_TYPE_NONE);
        }
        jobSchedulerTaskParams.setRequiresCharging(jobRequest.requiresCharging());

        jobSchedulerTaskParams.setNewExtras(BundleUtil.toPersistableBundle(jobRequest.getBundle()));

        JobInfo jobInfo = JobSchedulerTaskHelper.buildPeriodicTask(
                jobRequest.getJobServiceClass(),
                jobSchedulerTaskParams,
                quinoaContext);

        // Only the interval is compared. A pending job with the same id and interval is kept even
        // if its constraints or extras differ; otherwise schedule() replaces the job with that id.
        JobInfo pendingJob = quinoaContext.getJobScheduler().getPendingJob(jobInfo.getId());
        if (pendingJob != null && pendingJob.getIntervalMillis() == jobInfo.getIntervalMillis()) {
            TRACER.trace("Job " + pendingJob.getService().getClassName() + " already scheduled with interval "
                    + pendingJob.getIntervalMillis() + "ms");
            return;
        }

        quinoaContext.getJobScheduler().schedule(jobInfo);
        TRACER.trace("Scheduling Job " + jobInfo.getService().getClassName()
                + " with latest JobScheduler API with interval " + jobInfo.getIntervalMillis() + "ms");

        GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.DEBUG, SenseJobScheduler.class,
                jobRequest.getTag());
    }

    /**
     * Register a GcmTask with the specified service, tag, interval and network conditions
     *
     * @param jobRequest the basic elements of the job request being scheduled, gathered together in jobRequest
     */
    private void scheduleJobWithGcmTask(SenseJobRequest jobRequest) {
        // A result of -1 means no one-off task is added. A result of 5 adds a one-off task firing
        // within 5 s alongside the periodic one.
        long firstFireTimeInSecs = scheduledServiceManager
                .computeFirstFireInSeconds(jobRequest.getTag(), jobRequest.getIntervalSecs());
        TRACER.trace("Scheduling " + jobRequest.getTag() + " GCM task to start in " + firstFireTimeInSecs + " secs "
                + "from now at interval " + jobRequest.getIntervalSecs() + " secs");
        scheduleGcmTaskService(jobRequest, firstFireTimeInSecs);
    }

    private void scheduleGcmTaskService(SenseJobRequest jobRequest, long firstFireTimeSecs) {
        // The periodic task is scheduled on every call. The one-off task is added only when a
        // first fire delay of at least 5 s was computed.
        if (firstFireTimeSecs >= 5) {
            scheduleOneoffGcmTask(jobRequest, firstFireTimeSecs);
        }
        schedulePeriodicGcmTask(jobRequest);
    }

    /**
     * Schedule a periodic {@link PeriodicTask}
     *
     * @param jobRequest the basic elements of the job request being scheduled
     */
    private void schedulePeriodicGcmTask(SenseJobRequest jobRequest) {
        PeriodicTask task = GcmNetworkManagerHelper.buildPeriodicTask(
                jobRequest.getGcmTaskServiceClass(),
                jobRequest.getTag(),
                jobRequest.getIntervalSecs(),
                jobRequest.isUpdateCurrent(),
                jobRequest.requiresNetwork(),
                jobRequest.getBundle());
        gcmNetworkManager.schedule(task);
    }

    /**
     * Schedule a delayed one off GCM task
     *
     * @param jobRequest the basic elements of the job request being scheduled
     * @param startDelaySeconds the delay from now in seconds at which the task's window ends
     */
    private void scheduleOneoffGcmTask(SenseJobRequest jobRequest, long startDelaySeconds) {
        // Integer division, so for example a 7 s delay gives a window start of 7 - 1 = 6 s.
        long gcmTaskWindowStartInSeconds = startDelaySeconds -
                startDelaySeconds / GCM_TASK_START_WINDOW_MULTIPLIER;

        OneoffTask task = GcmNetworkManagerHelper.buildDelayedOneoffTask(
                jobRequest.getGcmTaskServiceClass(),
                jobRequest.getTag(),
                jobRequest.getBundle(),
                gcmTaskWindowStartInSeconds,
                startDelaySeconds,
                jobRequest.isUpdateCurrent(),
                jobRequest.requiresNetwork());
        gcmNetworkManager.schedule(task);
    }

    /**
     * Trigger a one shot job to run as soon as possible
     *
     * @param jobServiceClass the class to trigger
     * @param bundle any additional information passed onto the job
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private void triggerInstantJob(Class<? extends BaseJobService> jobServiceClass, Bundle bundle,
                                   boolean requiresNetwork, boolean requiresCharging) {
        JobInfo instantTask = JobSchedulerTaskHelper.buildOneShotJobInfo(jobServiceClass,
                BundleUtil.toPersistableBundle(bundle), quinoaContext,
                requiresNetwork, requiresCharging);
        TRACER.trace("Triggering " + instantTask.getService().getClassName() + " instantly.");
        quinoaContext.getJobScheduler().schedule(instantTask);
    }

    /**
     * Trigger a one shot GCM task immediately
     *
     * @param gcmTaskServiceClass the class of the service to trigger
     */
    private void triggerInstantGcmTask(Class<? extends BaseGcmTaskService> gcmTaskServiceClass,
                                       Bundle bundle) {
        // The service is started directly with this action string rather than through
        // GcmNetworkManager, so it runs without waiting for any scheduling constraints.
        Intent intent = quinoaContext.createIntent(gcmTaskServiceClass);
        intent.setAction("action_instant_run");
        intent.putExtras(bundle);
        TRACER.trace("Triggering " + gcmTaskServiceClass.getSimpleName() + " instantly.");
        quinoaContext.startService(intent);
    }
}
