package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Keeps the home place given by the testing call in its extras.
 */
public class PersonalizedPlacesIdentifierGcmService extends BaseGcmTaskService {
    public static final String TAG = "PersonalizedPlacesIdentifierGcmService";

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
    }

    @Override
    public int runTask(TaskParams taskParams) {
        new PersonalizedPlacesManager(getQuinoaContext()).saveHomePlaceFrom(taskParams.getExtras());
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void destroyTask() {
    }
}
