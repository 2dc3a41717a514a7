/*
 * JobScheduler counterpart of the GCM foreground-service detector, limited to API 22 and above.
 * doWork builds a ForegroundServiceDetectorTask from the service's QuinoaContext, runs its restart
 * check with that same context, and ends the job without asking JobScheduler to retry. The next
 * run is requested separately through the periodic service scheduler's
 * scheduleForegroundServiceDetector. The task's threshold is read from the VISIT_DETECTOR setting
 * travelAndArrivalForegroundTimeoutMs, falling back to the task's default constant. stopWork
 * returns false.
 */
package com.talvato.android.quinoa.lib.visit.foregroundservice.detector;

import android.app.job.JobParameters;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class ForegroundServiceDetectorJobService extends BaseJobService {

    @Override
    protected void doWork(final JobParameters params) {
        QuinoaContext quinoaContext = getQuinoaContext();
        ForegroundServiceDetectorTask foregroundServiceDetectorTask = getForegroundServiceDetectorTask(quinoaContext);
        foregroundServiceDetectorTask.checkAndRestartVisitDetector(quinoaContext);
        // False means the job completed and JobScheduler should not reschedule it; repetition goes
        // through rescheduleSelf.
        jobFinished(params, false);
    }

    @Override
    protected void rescheduleSelf(final JobParameters params) {
        createPeriodicServiceScheduler().scheduleForegroundServiceDetector();
    }

    @Override
    protected boolean stopWork(final JobParameters params) {
        return false;
    }

    @NonNull
    @VisibleForTesting
    /* package */ ForegroundServiceDetectorTask getForegroundServiceDetectorTask(QuinoaContext quinoaContext) {
        // Builds the task the same way as the GCM service, so both schedulers apply the same
        // threshold rule; the configuration is re-read on every run.
        VisitDetector visitDetector = VisitDetectorBuilder.build(quinoaContext);
        long configMs = ConfigProvider.INSTANCE.getGeneralConfigValue(GeneralConfigType.VISIT_DETECTOR, "travelAndArrivalForegroundTimeoutMs", Long.valueOf(ForegroundServiceDetectorTask.DEFAULT_FOREGROUND_SERVICE_RUNNING_THRESHOLD_MS)).longValue();
        return new ForegroundServiceDetectorTask(visitDetector, new TimeHelper(), configMs);
    }
}
