package com.talvato.android.quinoa.lib;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base class for creating GcmTaskServices.  Sub classes should implement the runTask method.
 * This class does extra initialization in order to interact with Sense360.
 *
 */
abstract public class BaseGcmTaskService extends GcmTaskService {
    /**
     * Intents with this action bypass GcmNetworkManager scheduling and run runTask at once on a
     * background task.
     */
    public static final String ACTION_INSTANT_RUN = "action_instant_run";

    protected final Tracer tracer = new Tracer(getClass().getSimpleName());

    /**
     * Identifies one run so its start, result, finish, skip and error events can be matched. It is
     * set inside the lock in onRunTask.
     */
    private String jobRunId;

    @Override
    public void onCreate() {
        super.onCreate();

        // A failed init is only traced, so the service still starts. Runs then depend on the
        // availability check.
        try {
            initSense360();
        } catch (Exception ex) {
            tracer.traceError(ex);
        }
    }

    @Override
    public void onDestroy() {
        try {
            destroyTask();
        } catch (Exception ex) {
            tracer.traceError(ex);
        } finally {
            // super.onDestroy runs even if destroyTask throws.
            super.onDestroy();
        }
    }

    @Override
    @CallSuper
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a null intent means the service was restarted by Android; don't restart it
        if (intent == null) {
            // stopSelf(startId) stops the service only if no newer start request has arrived
            // since.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        if (ACTION_INSTANT_RUN.equals(intent.getAction())) {
            // Returns without waiting. WorkerAsyncTask stops the service with this startId when it
            // ends.
            runOnWorkerThread(intent.getExtras(), startId);
            return START_NOT_STICKY;
        }

        // Any other intent goes to GcmTaskService, which dispatches it to onRunTask.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public int onRunTask(TaskParams taskParams) {

        try {
            tracer.trace("onRunTask");

            // Instant runs lock the same service object, so scheduled and instant runs never
            // overlap. jobRunId also cannot change mid-run.
            synchronized (this) {

                jobRunId = generateJobId();

                logRecord(EventTypes.SERVICE_START, "onRunTask", jobRunId, null);
                ServiceController serviceController = getServiceController(getQuinoaContext());
                // A tag containing "LogDeviceInfoAndCheckSdkState" runs even when the service is
                // not available.
                if (serviceController.serviceIsAvailableForRunning()  ||
                        taskParams.getTag().contains("LogDeviceInfoAndCheckSdkState")) {
                    int gcmTaskResult = runTask(taskParams);
                    // Only RESULT_SUCCESS counts as success. RESULT_RESCHEDULE or RESULT_FAILURE
                    // are logged as success=false.
                    logResultRecord(gcmTaskResult == GcmNetworkManager.RESULT_SUCCESS);
                    logRecord(EventTypes.SERVICE_FINISH, "onRunTask", jobRunId, null);
                    return gcmTaskResult;
                }
                else{
                    logRecord(EventTypes.SERVICE_SKIP, "onRunTask", jobRunId, null);
                    tracer.traceWarning("Skipping task execution because Sense360 is not available to run.");
                }

            }
        } catch (Exception ex) {
            logRecord(EventTypes.SERVICE_ERROR, "onRunTask", jobRunId, ex.getMessage());
            tracer.traceError(ex);
        } catch (IncompatibleClassChangeError ex) {
            logRecord(EventTypes.SERVICE_ERROR, "onRunTask", jobRunId, ex.getMessage());
            tracer.traceError(new Exception(ex));
        }

        // Reached both when the run is skipped and when it fails.
        return GcmNetworkManager.RESULT_FAILURE;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        try {
            QuinoaContext quinoaContext = getQuinoaContext();
            ServiceController serviceController = getServiceController(quinoaContext);
            // Tasks are re-created only while the service is available. Otherwise nothing is
            // scheduled until a later initialisation.
            if (serviceController.serviceIsAvailableForRunning()) {
                tracer.trace("Reinitializing task: Sense360 service is available for running");
                initializeTask(quinoaContext);
            } else {
                tracer.trace("NOT reinitializing task: Sense360 service is NOT available for running.");
            }
        } catch (Exception ex) {
            tracer.traceError(ex);
        }
    }

    @VisibleForTesting
    void runOnWorkerThread(Bundle bundle, int startId) {
        String tag = getClass().getSimpleName();
        new WorkerAsyncTask(bundle, startId, tag, this).execute();
    }

    /**
     * job_run_id and error_message may be null. A logging failure goes only to Log.e, so it cannot
     * change the task result.
     */
    private void logRecord(EventTypes eventTypes, String methodName, String currentJobRunId,
                           String errorMessage){
        try {
            Map<String, String> details = new HashMap<>();
            details.put("job_type", "GcmTask");
            details.put("job_run_id", currentJobRunId);
            details.put("error_message", errorMessage);
            getGeneralEventLogger().logNoLoc(eventTypes, getClass(), methodName, details);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "logRecordFailed: " + ex.getMessage());
        }
    }

    @VisibleForTesting
    void logResultRecord(boolean success){
        try {
            Map<String, String> details = new HashMap<>();
            details.put("job_type", "GcmTask");
            details.put("job_run_id", jobRunId);
            details.put("error_message", null);
            details.put("success", Boolean.toString(success));
            getGeneralEventLogger().logNoLoc(EventTypes.SERVICE_RESULT, getClass(), "onRunTask", details);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "logRecordFailed: " + ex.getMessage());
        }
    }

    @VisibleForTesting
    void initSense360() {
        Sense360Internal.init(getApplicationContext());
    }

    public QuinoaContext getQuinoaContext() {
        return new QuinoaContext(getApplicationContext());
    }

    public UserDataManager getUserDataManager(QuinoaContext quinoaContext){
        return new UserDataManager(quinoaContext);
    }

    @VisibleForTesting
    ServiceController getServiceController(QuinoaContext quinoaContext) {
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

    public abstract void initializeTask(QuinoaContext quinoaContext);

    public abstract int runTask(TaskParams taskParams);

    public abstract void destroyTask();

    /**
     * Holds the service weakly so a pending task does not keep a destroyed service in memory.
     */
    private static class WorkerAsyncTask extends AsyncTask<Void, Void, Void> {

        private final Tracer tracer = new Tracer(getClass().getSimpleName());
        private final Bundle bundle;
        private final int startId;
        private final String tag;
        private final WeakReference<BaseGcmTaskService> baseGcmTaskServiceRef;

        WorkerAsyncTask(Bundle bundle, int startId, String tag, BaseGcmTaskService baseGcmTaskService) {
            this.bundle = bundle;
            this.startId = startId;
            this.tag = tag;
            baseGcmTaskServiceRef = new WeakReference<>(baseGcmTaskService);
        }

        @Override
        protected Void doInBackground(Void... params) {
            BaseGcmTaskService baseGcmTaskService = baseGcmTaskServiceRef.get();
            if (baseGcmTaskService == null) {
                return null;
            }
            try {
                // Same lock as onRunTask. Instant runs wait for any scheduled run in progress.
                synchronized (baseGcmTaskServiceRef.get()) {
                    ServiceController serviceController =
                            baseGcmTaskService.getServiceController(baseGcmTaskService.getQuinoaContext());
                    if (serviceController.serviceIsAvailableForRunning()) {
                        // Unlike onRunTask, there is no tag bypass here. The runTask result is
                        // neither returned nor logged.
                        baseGcmTaskService.runTask(new TaskParams(tag, bundle));
                    } else {
                        tracer.traceWarning("Skipping task execution because Sense360 is not available to run.");
                    }
                }
            } catch (Exception ex) {
                tracer.traceError(ex);
            } catch (IncompatibleClassChangeError ex) {
                tracer.traceError(new Exception(ex));
            } finally {
                // The service is stopped for this startId whether the task ran, was skipped or
                // failed.
                baseGcmTaskService.stopSelf(startId);
            }
            return null;
        }
    }
}
