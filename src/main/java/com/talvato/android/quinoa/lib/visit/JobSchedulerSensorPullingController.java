package com.talvato.android.quinoa.lib.visit;

import android.app.AlarmManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.visit.sensorpulling.SensorPullingController;

import java.util.Set;

/**
 * Ends a sensor pull after its longest interval (in ms) with an in-process alarm, then tells the
 * post-visit sensors controller that pulling has finished.
 */
public class JobSchedulerSensorPullingController implements SensorPullingController {
    static final String ALARM_TAG = "SensorPullingShutoff";

    private final AlarmManager alarmManager;
    private final TimeHelper timeHelper;
    private final AlarmManager.OnAlarmListener onAlarm = this::onShutoff;
    private PostVisitSensorsController finishCallback;

    public JobSchedulerSensorPullingController(AlarmManager alarmManager, TimeHelper timeHelper) {
        this.alarmManager = alarmManager;
        this.timeHelper = timeHelper;
    }

    public void setFinishCallback(PostVisitSensorsController finishCallback) {
        this.finishCallback = finishCallback;
    }

    @Override
    public void start(SparseArray<Set<SensorComponentTypes>> sensorComponentTypesByInterval) {
        int maxInterval = 0;
        for (int i = 0; i < sensorComponentTypesByInterval.size(); i++) {
            maxInterval = Math.max(maxInterval, sensorComponentTypesByInterval.keyAt(i));
        }
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeHelper.getElapsedRealtime() + maxInterval,
                ALARM_TAG, onAlarm, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void stop() {
        alarmManager.cancel(onAlarm);
    }

    private void onShutoff() {
        if (finishCallback != null) {
            finishCallback.onSensorPullingFinished();
        }
    }
}
