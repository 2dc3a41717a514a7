/*
 * Uploads stored notification events when GcmNetworkManager fires this task. runTask reads the
 * verification flag from the task extras and builds a NotificationEventUploaderTask whose HTTP
 * client is tied to the current user id. It then runs the upload synchronously before reporting
 * success.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.users.UserDataManager;

/**
 * Handles flushing out any stored notification events.  These
 * events are sent to the server.
 *
 */
public class NotificationEventUploaderGcmService extends BaseGcmTaskService {

    public static final String TAG = NotificationEventUploaderGcmService.class.getSimpleName();

    @Override
    public int runTask(TaskParams taskParams) {
        Bundle extras = taskParams.getExtras();
        // Extras can be null for a task scheduled without them, and the flag then defaults to
        // false.
        boolean dataCollectionVerification = extras != null && extras.getBoolean("data_collection_verification_extra", false);
        NotificationEventUploaderTask task = getNotificationEventUploaderTask();
        task.uploadNotificationEvents(dataCollectionVerification);
        // Success is returned even if some events failed to upload; those stay stored for a later
        // upload run.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {

    }

    @Override
    public void destroyTask() {

    }

    NotificationEventUploaderTask getNotificationEventUploaderTask() {
        // The user id is read once here and handed to the client's query interceptor, so it is
        // fixed for this run.
        UserDataManager userDataManager = new UserDataManager(getQuinoaContext());
        return new NotificationEventUploaderTask(getQuinoaContext(), userDataManager,
                new QuinoaNotificationEventsManager(getQuinoaContext()),
                new HttpExceptionHandler(), NotificationEventUploaderTask.getOkHttpClient(getQuinoaContext(), userDataManager.getUserId()));
    }
}
