/*
 * Runs visit annotation as a JobScheduler job on API 22 and up. doWork holds the event-files lock
 * shared with EventUploadingTask, reads the verification flag and loads the sensor config. It then
 * builds an AppContext, an event source, a VisitAnnotatorManager and a VisitAnnotatorTask, runs
 * the task, records its result and finishes the job. rescheduleSelf books the next periodic run
 * only for non-verification jobs, and the package-private factory methods let tests swap each
 * collaborator.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ParentEventTypes;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.events.EventItemFileDirectory;
import com.talvato.android.quinoa.lib.events.EventItemTypes;
import com.talvato.android.quinoa.lib.events.GenericEventItemSource;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingTask;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;
import com.talvato.android.quinoa.lib.users.UserDataManager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class VisitAnnotatorJobService extends BaseJobService {

    public static final String TAG = VisitAnnotatorJobService.class.getSimpleName();

    @Override
    protected boolean stopWork(JobParameters params) {
        // Returns false for every stop request; nothing in this class reacts to a stop.
        return false;
    }

    @Override
    protected void doWork(final JobParameters params) {
        // The whole job runs under this lock, so anything else that synchronizes on
        // EventUploadingTask.EVENT_FILES_LOCK waits until the annotation pass over the event files
        // is done.
        synchronized (EventUploadingTask.EVENT_FILES_LOCK) {
            // get data collection verification information from job parameters
            boolean dataCollectionVerification = params.getExtras().getBoolean(
                    "data_collection_verification_extra", false);
            // Set on every run from the job extras, so tracing is on only for verification runs.
            Tracer.setEnabled(dataCollectionVerification);

            // get config
            QuinoaContext quinoaContext = getQuinoaContext();
            SensorConfigSettings sensorConfigSettings = loadConfig();
            // With no config id no AppContext can be built, so the failed result is logged and the
            // job is finished without asking for a retry.
            if (sensorConfigSettings == null) {
                logResultRecord(false);
                tracer.trace("No config found visit annotating job skipped.");
                jobFinished(params, false);
                return;
            }
            UserDataManager userDataManager = getUserDataManager(quinoaContext);
            AppContext appContext = getApplicationContext(quinoaContext, sensorConfigSettings, userDataManager);
            GenericEventItemSource eventItemLogger = new GenericEventItemSource(appContext, TAG);

            // build consults ConfigProvider itself to decide whether reverse geocoding is
            // included.
            VisitAnnotatorManager visitAnnotatorManager = VisitAnnotatorManager.build(
                    quinoaContext,
                    eventItemLogger,
                    userDataManager);
            PeriodicServiceScheduler periodicServiceScheduler = createPeriodicServiceScheduler();

            VisitAnnotatorTask visitAnnotatorTask = getVisitAnnotatorTask(
                    quinoaContext, visitAnnotatorManager, periodicServiceScheduler);

            boolean doJobResult = visitAnnotatorTask.doJob(dataCollectionVerification);

            // The outcome is only logged, and jobFinished is still called with no retry. Failed
            // files younger than the manager's age limit stay in place for the next run.
            logResultRecord(doJobResult);
            jobFinished(params, false);
        }
    }

    @Override
    protected void rescheduleSelf(JobParameters params) {
        boolean dataCollectionVerification = params.getExtras().getBoolean(
                "data_collection_verification_extra", false);
        // Verification runs are one-off, so only a regular run books the next visit annotating
        // job.
        if (!dataCollectionVerification) {
            PeriodicServiceScheduler periodicServiceScheduler = createPeriodicServiceScheduler();
            periodicServiceScheduler.scheduleVisitAnnotating();
        }
    }

    @VisibleForTesting(otherwise = 0)
    AppContext getApplicationContext(QuinoaContext quinoaContext,
                                     SensorConfigSettings sensorConfigSettings,
                                     UserDataManager userDataManager) {
        // The parent event type is fixed to VISIT. The third-party id, the advertising id and its
        // limit-tracking flag come from the user data manager.
        return new AppContext.Builder(
                sensorConfigSettings.getConfigId(),
                quinoaContext.getAppId(),
                quinoaContext.getAppVersion(),
                userDataManager.getUserId(),
                ParentEventTypes.VISIT)
                .setThirdPartyUserId(userDataManager.getThirdPartyUserId())
                .setAdInfo(userDataManager.getAdUserId(), userDataManager.isLimitAdTrackingEnabled())
                .build();
    }

    @VisibleForTesting(otherwise = 0)
    @NonNull
    UserDataManager getUserDataManager(QuinoaContext quinoaContext) {
        // Creates a fresh manager on each call, exposed so tests can inject user data.
        return new UserDataManager(quinoaContext);
    }

    @VisibleForTesting(otherwise = 0)
    @NonNull
    VisitAnnotatorTask getVisitAnnotatorTask(
            QuinoaContext quinoaContext,
            VisitAnnotatorManager visitAnnotatorManager,
            PeriodicServiceScheduler periodicServiceScheduler) {
        // Each task gets its own ScheduledServiceManager with a real clock, the verification
        // helper, and the directory holding regular event files.
        ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(
                quinoaContext, new TimeHelper());
        return new VisitAnnotatorTask(
                visitAnnotatorManager,
                DataCollectionVerificationBuilder.build(quinoaContext),
                new EventItemFileDirectory(quinoaContext.getEventDirectory(EventItemTypes.REGULAR)),
                periodicServiceScheduler,
                scheduledServiceManager);
    }
}
