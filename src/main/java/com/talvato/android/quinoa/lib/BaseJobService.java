package com.talvato.android.quinoa.lib;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.jobs.SenseJobScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This class abstracts out the common behaviour for a Sense360 service that runs
 * as a job.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public abstract class BaseJobService extends JobService {

    protected final Tracer tracer = new Tracer(getClass().getSimpleName());

    /**
     * Shared by every job started on this instance. Each onStartJob overwrites it.
     */
    private String jobRunId;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initSense360();
        } catch (Exception ex) {
            tracer.traceError(ex);
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        tracer.trace("onStartJob");
        try {
            jobRunId = generateJobId();
            logRecord(EventTypes.SERVICE_START, "onStartJob", jobRunId, null);
            new Thread(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                public void run() {
                    execute(params);
                }
            }).start();
            return true;
        } catch (Exception ex) {
            logRecord(EventTypes.SERVICE_ERROR, "onStartJob", jobRunId, ex.getMessage());
            tracer.traceError(ex);
            // false tells the system no work is in progress for this job.
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        tracer.trace("onStopJob");
        try {
            logRecord(EventTypes.SERVICE_DESTROY, "onStopJob", jobRunId, null);
            // stopWork's return value tells the system whether to reschedule the stopped job.
            return stopWork(params);
        } catch (Exception ex) {
            logRecord(EventTypes.SERVICE_ERROR, "onStopJob", jobRunId, ex.getMessage());
            tracer.traceError(ex);
            return false;
        }
    }

    @VisibleForTesting
    void execute(JobParameters params) {
        try {
            ServiceController serviceController = getServiceController(getQuinoaContext());

            // The work is skipped only when the service is unavailable and the extras lack the
            // "LogDeviceInfoAndCheckSdkState" key.
            if (!serviceController.serviceIsAvailableForRunning()
                    && !params.getExtras().containsKey("LogDeviceInfoAndCheckSdkState")) {
                logRecord(EventTypes.SERVICE_SKIP, "execute", jobRunId, null);
                // false asks the system not to reschedule this run.
                jobFinished(params, false);
                tracer.traceWarning("Skipping task execution because Sense360 is not available to run.");
            } else {
                SenseJobScheduler jobScheduler = SenseJobScheduler.buildForPeriodicServices(getQuinoaContext());
                // With the legacy scheduler API the job re-queues itself. It does so before
                // doWork, so it happens even if doWork throws.
                if (jobScheduler.shouldUseLegacyJobSchedulerApi()) {
                    rescheduleSelf(params);
                }
                // This path does not call jobFinished. The job stays running until doWork, or code
                // it starts, calls it.
                doWork(params);
                logRecord(EventTypes.SERVICE_FINISH, "execute", jobRunId, null);
            }
        } catch (IncompatibleClassChangeError ex) {
            logRecord(EventTypes.SERVICE_ERROR, "execute", jobRunId, ex.getMessage());
            tracer.traceError(new Exception(ex));
            // Every failure ends the job without a reschedule request.
            jobFinished(params, false);
        } catch (Exception ex) {
            logRecord(EventTypes.SERVICE_ERROR, "execute", jobRunId, ex.getMessage());
            tracer.traceError(ex);
            jobFinished(params, false);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void logResultRecord(boolean success) {
        try {
            Map<String, String> details = new HashMap<>();
            details.put("job_type", "JobService");
            details.put("job_run_id", jobRunId);
            details.put("error_message", null);
            details.put("success", Boolean.toString(success));
            getGeneralEventLogger().logNoLoc(EventTypes.SERVICE_RESULT, getClass(), "doWork", details);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "logRecordFailed: " + ex.getMessage());
        }
    }

    private void logRecord(EventTypes eventTypes, String methodName, String jobRunId,
                          String errorMessage) {
        try {
            Map<String, String> details = new HashMap<>();
            details.put("job_type", "JobService");
            details.put("job_run_id", jobRunId);
            details.put("error_message", errorMessage);
            getGeneralEventLogger().logNoLoc(eventTypes, getClass(), methodName, details);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "logRecordFailed: " + ex.getMessage());
        }
    }

    @VisibleForTesting
    void initSense360() {
        Sense360Internal.init(getApplicationContext());
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public QuinoaContext getQuinoaContext() {
        return new QuinoaContext(getApplicationContext());
    }

    @Nullable
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public SensorConfigSettings loadConfig() {
        ConfigProvider configProvider = ConfigProvider.INSTANCE;
        ConfigSettingsStatusResult configSettingsStatusResult = configProvider.getConfigSettingsStatusResult();
        return configSettingsStatusResult != null ? configSettingsStatusResult.getSensorConfigSettings() : null;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public ServiceController getServiceController(QuinoaContext quinoaContext) {
        return ServiceControllerBuilder.build(quinoaContext);
    }

    public GeneralEventLogger getGeneralEventLogger() {
        return GeneralEventLogger.INSTANCE;
    }

    @VisibleForTesting
    String generateJobId() {
        return UUID.randomUUID().toString();
    }

    @VisibleForTesting
    void setJobRunIdForTesting(String jobRunId) {
        this.jobRunId = jobRunId;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public PeriodicServiceScheduler createPeriodicServiceScheduler() {
        return PeriodicServiceSchedulerBuilder.build(getQuinoaContext());
    }

    protected abstract void doWork(JobParameters params);

    protected abstract void rescheduleSelf(JobParameters params);

    protected abstract boolean stopWork(JobParameters params);
}
