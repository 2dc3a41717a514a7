/*
 * Handles the GCM Network Manager run for charging detection. Each run builds a
 * DeviceChargingDetectorTask from the service's QuinoaContext, has it restart its broadcast
 * receiver, and always reports success. The initialize and destroy hooks do nothing.
 */
package com.talvato.android.quinoa.lib.visit.charging_detector;

import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;

public class DeviceChargingDetectorGcmService extends BaseGcmTaskService {

    public static final String TAG = DeviceChargingDetectorGcmService.class.getSimpleName();

    @Override
    public int runTask(final TaskParams taskParams) {
        DeviceChargingDetectorTask chargingDetectorTask = getDeviceChargingDetectorTask(getQuinoaContext());

        chargingDetectorTask.callRestartBroadcastReceiver();
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @NonNull
    /* package */ DeviceChargingDetectorTask getDeviceChargingDetectorTask(QuinoaContext quinoaContext) {
        return new DeviceChargingDetectorTask(quinoaContext);
    }

    @Override
    public void initializeTask(final QuinoaContext quinoaContext) {

    }

    @Override
    public void destroyTask() {

    }
}
