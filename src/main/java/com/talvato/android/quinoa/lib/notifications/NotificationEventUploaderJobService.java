/*
 * JobScheduler version of the notification event upload, for API 22 and up. doWork reads the
 * verification flag from the job extras, runs the upload synchronously and then finishes the job.
 * rescheduleSelf queues the next upload through the periodic scheduler.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.job.JobParameters;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.users.UserDataManager;

/**
 * Handles flushing out any stored notification events.  These
 * events are sent to the server.
 *
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class NotificationEventUploaderJobService extends BaseJobService {

    @Override
    protected void doWork(JobParameters jobParameters) {
        PersistableBundle extras = jobParameters.getExtras();
        // JobParameters.getExtras never returns null; it gives an empty bundle when no extras were
        // set, so a missing key yields false.
        boolean dataCollectionVerification = extras.getBoolean("data_collection_verification_extra", false);

        Bundle bundle = new Bundle();
        bundle.putAll(extras);
        NotificationEventUploaderTask task = getNotificationEventUploaderTask();
        task.uploadNotificationEvents(dataCollectionVerification);
        // The upload has completed, so the job ends here; false asks JobScheduler for no retry,
        // and any unsent events stay stored for the next run.
        jobFinished(jobParameters, false);
    }

    @Override
    protected void rescheduleSelf(JobParameters jobParameters) {
        // The next run is queued through the base class's scheduler.
        createPeriodicServiceScheduler().scheduleNotificationUploading();
    }

    @Override
    protected boolean stopWork(JobParameters jobParameters) {
        return false;
    }

    NotificationEventUploaderTask getNotificationEventUploaderTask() {
        UserDataManager userDataManager = new UserDataManager(getQuinoaContext());
        // The client is built with the user id read at this moment, using the same wiring as the
        // GCM service.
        return new NotificationEventUploaderTask(getQuinoaContext(), userDataManager,
                new QuinoaNotificationEventsManager(getQuinoaContext()),
                new HttpExceptionHandler(),
                NotificationEventUploaderTask.getOkHttpClient(getQuinoaContext(), userDataManager.getUserId()));
    }
}
