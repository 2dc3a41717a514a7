package com.talvato.android.quinoa.lib.visit;

import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.events.EventItemTypes;

/**
 * Remembers, per visit, the event file that its events are written to.
 */
public class VisitEventsInfoKeeper {
    static final String STORE_PREFIX = "visit_events_info_";

    private final SharedPreferences preferences;
    private final VisitEventFileUtils visitEventFileUtils;

    public VisitEventsInfoKeeper(QuinoaContext quinoaContext, EventItemTypes eventItemTypes, VisitEventFileUtils visitEventFileUtils) {
        this.preferences = quinoaContext.getMultiProcessSharedPreferences(STORE_PREFIX + eventItemTypes.getLocalDirectory());
        this.visitEventFileUtils = visitEventFileUtils;
    }

    public String getFileName(String visitKey) {
        return preferences.getString(visitKey, null);
    }

    public void saveFileName(String visitKey, String fileName) {
        preferences.edit().putString(visitKey, fileName).apply();
    }

    public void removeFileName(String visitKey) {
        preferences.edit().remove(visitKey).apply();
    }

    public VisitEventFileUtils getVisitEventFileUtils() {
        return visitEventFileUtils;
    }
}
