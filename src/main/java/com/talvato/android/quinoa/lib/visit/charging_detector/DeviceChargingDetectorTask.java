package com.talvato.android.quinoa.lib.visit.charging_detector;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.RestartReceiver;

/**
 * Runs while the device charges: asks {@link RestartReceiver} to start the SDK again.
 */
public class DeviceChargingDetectorTask {
    private final QuinoaContext quinoaContext;

    public DeviceChargingDetectorTask(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    public void callRestartBroadcastReceiver() {
        quinoaContext.sendBroadcast(quinoaContext.createIntent(RestartReceiver.class));
    }
}
