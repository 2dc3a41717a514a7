/*
 * Handles the GCM Network Manager run that checks whether the travel-and-arrival foreground
 * service has been running too long and, if so, restarts the visit detector. runTask builds a
 * ForegroundServiceDetectorTask from the service's QuinoaContext, runs its check with that same
 * context, and always reports success. The task's threshold comes from the VISIT_DETECTOR general
 * setting travelAndArrivalForegroundTimeoutMs, or the task's default constant when no value is
 * set.
 */
package com.talvato.android.quinoa.lib.visit.foregroundservice.detector;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

public class ForegroundServiceDetectorGcmService extends BaseGcmTaskService {
    public static final String TAG = ForegroundServiceDetectorGcmService.class.getSimpleName();


    @Override
    public void initializeTask(final QuinoaContext quinoaContext) {

    }

    @Override
    public int runTask(final TaskParams taskParams) {
        QuinoaContext quinoaContext = getQuinoaContext();

        ForegroundServiceDetectorTask foregroundServiceDetectorTask = getForegroundServiceDetectorTask(quinoaContext);
        foregroundServiceDetectorTask.checkAndRestartVisitDetector(quinoaContext);
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @NonNull
    @VisibleForTesting
    /* package */ ForegroundServiceDetectorTask getForegroundServiceDetectorTask(QuinoaContext quinoaContext) {
        // A fresh detector, clock and threshold lookup are created on every run, so the threshold
        // is re-read each time the task runs.
        VisitDetector visitDetector = VisitDetectorBuilder.build(quinoaContext);
        // The default is passed boxed so the lookup yields a Long, which is then unwrapped to the
        // primitive the task takes.
        long configMs = ConfigProvider.INSTANCE.getGeneralConfigValue(GeneralConfigType.VISIT_DETECTOR, "travelAndArrivalForegroundTimeoutMs", Long.valueOf(ForegroundServiceDetectorTask.DEFAULT_FOREGROUND_SERVICE_RUNNING_THRESHOLD_MS)).longValue();
        return new ForegroundServiceDetectorTask(visitDetector, new TimeHelper(), configMs);
    }

    @Override
    public void destroyTask() {

    }
}
