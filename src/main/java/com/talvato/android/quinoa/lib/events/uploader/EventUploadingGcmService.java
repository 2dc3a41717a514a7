/*
 * Runs the event upload as a GcmNetworkManager task, and a flag in the task's extras can turn on
 * the verification notification; setup and teardown do nothing.
 */
package com.talvato.android.quinoa.lib.events.uploader;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;

/**
 * Uploads the finished event files.
 */
public class EventUploadingGcmService extends BaseGcmTaskService {
    public static final String TAG = "EventUploadingGcmService";

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
    }

    @Override
    public int runTask(TaskParams taskParams) {
        // Null extras or a missing flag count as a plain run.
        new EventUploadingTask(getQuinoaContext()).doJob(taskParams.getExtras() != null
                && taskParams.getExtras().getBoolean(DataCollectionVerification.EXTRA_TESTING, false));
        // Success is reported whatever the upload did, so GcmNetworkManager is asked for no retry;
        // a file that failed stays on disk for a later run.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void destroyTask() {
    }
}
