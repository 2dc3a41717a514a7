package com.talvato.android.quinoa.lib.visit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvato.android.quinoa.lib.events.IRecordEventItems;

/**
 * Owns the recorder of a timed sensor pull; the pull's shutoff alarm sends it
 * {@link #ACTION_STOP_SENSOR_PULLING}, which closes the recorder's file.
 */
public class VisitToTimedPullerService extends Service {
    public static final String ACTION_STOP_SENSOR_PULLING = "com.talvato.quinoa.action.STOP_SENSOR_PULLING";

    /** The recorder of the pull in progress, or null when none runs. */
    public static volatile IRecordEventItems regularEventDataRecorder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP_SENSOR_PULLING.equals(intent.getAction())) {
            IRecordEventItems recorder = regularEventDataRecorder;
            regularEventDataRecorder = null;
            if (recorder != null) {
                recorder.closeFile();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
