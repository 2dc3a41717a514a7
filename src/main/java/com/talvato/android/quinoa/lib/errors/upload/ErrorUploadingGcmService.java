/*
 * Runs the error upload as a GcmNetworkManager task, and needs no setup or teardown.
 */
package com.talvato.android.quinoa.lib.errors.upload;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Uploads the recorded errors.
 */
public class ErrorUploadingGcmService extends BaseGcmTaskService {
    public static final String TAG = "ErrorUploadingGcmService";

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
    }

    @Override
    public int runTask(TaskParams taskParams) {
        // doJob catches request failures itself, so this reports success even when the upload
        // failed, and no retry is asked for.
        new ErrorUploadingTask(getQuinoaContext()).doJob();
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void destroyTask() {
    }
}
