/*
 * JobScheduler counterpart of the GCM charging-detector service, limited to API 22 and above.
 * doWork builds a DeviceChargingDetectorTask, asks it to restart its broadcast receiver, and then
 * ends the job. The next run is requested separately through the periodic service scheduler's
 * scheduleChargingDetector. stopWork returns false.
 */
package com.talvato.android.quinoa.lib.visit.charging_detector;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.QuinoaContext;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class DeviceChargingDetectorJobService extends BaseJobService {
    @Override
    protected void doWork(final JobParameters params) {
        DeviceChargingDetectorTask chargingDetectorTask = getDeviceChargingDetectorTask(getQuinoaContext());

        chargingDetectorTask.callRestartBroadcastReceiver();
        // Passing false tells JobScheduler not to reschedule this job because the work completed;
        // repetition comes from rescheduleSelf instead.
        jobFinished(params, false);
    }

    @Override
    protected void rescheduleSelf(final JobParameters params) {
        createPeriodicServiceScheduler().scheduleChargingDetector();
    }

    @Override
    protected boolean stopWork(final JobParameters params) {
        return false;
    }

    @NonNull
    @VisibleForTesting
    /* package */ DeviceChargingDetectorTask getDeviceChargingDetectorTask(QuinoaContext quinoaContext) {
        // Package-visible so tests can inject a different task; a new one is built per run.
        return new DeviceChargingDetectorTask(quinoaContext);
    }
}
