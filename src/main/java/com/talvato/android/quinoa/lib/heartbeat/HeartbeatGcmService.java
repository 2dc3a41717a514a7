/*
 * Each time GcmNetworkManager runs this task, it logs one HEARTBEAT event through
 * GeneralEventLogger's logNoLoc, passing this class and the method name; setup and teardown do
 * nothing.
 */
package com.talvato.android.quinoa.lib.heartbeat;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;

/**
 * Records a heartbeat event, so the server sees that the SDK runs.
 */
public class HeartbeatGcmService extends BaseGcmTaskService {
    public static final String TAG = "HeartbeatGcmService";

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
    }

    @Override
    public int runTask(TaskParams taskParams) {
        GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.HEARTBEAT, getClass(), "runTask");
        // Success is returned whatever the logging did, so no retry is asked.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void destroyTask() {
    }
}
