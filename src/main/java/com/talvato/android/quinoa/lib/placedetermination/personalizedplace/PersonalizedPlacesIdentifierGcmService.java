/*
 * Runs the home and work identification as a GcmNetworkManager task, passing the task's extras,
 * which may be null, straight to PersonalizedPlacesIdentifierTask.
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Identifies the user's home and work from the recent visits.
 */
public class PersonalizedPlacesIdentifierGcmService extends BaseGcmTaskService {
    public static final String TAG = "PersonalizedPlacesIdentifierGcmService";

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
    }

    @Override
    public int runTask(TaskParams taskParams) {
        new PersonalizedPlacesIdentifierTask(getQuinoaContext()).doJob(taskParams.getExtras());
        // Success is reported even when nothing was identified, so no retry is asked.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void destroyTask() {
    }
}
