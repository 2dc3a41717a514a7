/*
 * Wraps an existing source so that its events belong to a visit. The constructor derives a new app
 * context from the source's, with the visit id and correlation ids attached. It keeps only that
 * context and a name.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.events.EventVisitDataPart;
import com.talvato.android.quinoa.lib.events.ISourceEventData;

/**
 * A source whose events belong to a visit: its app context carries the visit's ids.
 */
public class VisitSourceEventData implements ISourceEventData {
    private final AppContext appContext;
    private final String name;

    public VisitSourceEventData(ISourceEventData source, long visitId, String correlationId, String parentCorrelationId, String name) {
        // The wrapped source itself is not stored: only the context derived from it at
        // construction is kept.
        this.appContext = source.getAppContext().inVisit(new EventVisitDataPart(visitId, correlationId, parentCorrelationId));
        this.name = name;
    }

    @Override
    public AppContext getAppContext() {
        return appContext;
    }

    @Override
    public String getName() {
        return name;
    }
}
