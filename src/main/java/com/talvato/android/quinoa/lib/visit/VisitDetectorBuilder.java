package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.jobs.AlarmManagerCompat;

public final class VisitDetectorBuilder {
    private VisitDetectorBuilder() {
    }

    public static VisitDetector build(QuinoaContext quinoaContext) {
        return new VisitDetector(quinoaContext,
                new VisitDetectorConfigurator(quinoaContext, GlobalGson.INSTANCE),
                new VisitLocationByAlarmPuller(quinoaContext, new AlarmManagerCompat(quinoaContext.getAlarmManager()), new TimeHelper()),
                new VisitIntentMarshaller(quinoaContext));
    }
}
