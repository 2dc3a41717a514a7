package com.talvato.android.quinoa.lib.visit;

import android.os.Build;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.jobs.AlarmManagerCompat;

public final class VisitDetectorBuilder {
    private VisitDetectorBuilder() {
    }

    /**
     * From Android 8 locations are pulled as jobs, or while travelling by the foreground service when
     * the app enables it; before that on alarms.
     */
    public static VisitDetector build(QuinoaContext quinoaContext) {
        VisitLocationByAlarmPuller alarmPuller = new VisitLocationByAlarmPuller(quinoaContext,
                new AlarmManagerCompat(quinoaContext.getAlarmManager()), new TimeHelper());
        IVisitLocationStrategy strategy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new VisitLocationByJobPuller(quinoaContext, new StationaryJobScheduler(quinoaContext),
                new TravelJobScheduler(quinoaContext),
                Boolean.TRUE.equals(new SdkManager(quinoaContext).getForegroundServiceConfig().getEnabled()), alarmPuller)
                : alarmPuller;
        return new VisitDetector(quinoaContext,
                new VisitDetectorConfigurator(quinoaContext, GlobalGson.INSTANCE),
                strategy,
                new VisitIntentMarshaller(quinoaContext));
    }
}
