/*
 * Base for the component reporters: it holds the parent AdUnitEventReporter and forwards each
 * event to it, stamped with System.currentTimeMillis() at the moment of the call.
 */
package com.ironsource.mediationsdk.adunit.events;

import java.util.Map;

/**
 * General reporter which handles all basic functions and properties for all reporters
 */
public abstract class BaseEventReporter {
    public final AdUnitEventReporter reporter;
    
    public BaseEventReporter(AdUnitEventReporter reporter) {
        this.reporter = reporter;
    }
    
    /**
     * Passes null data, so the payload holds only the parent's extra data.
     */
    public final void reportEvent(AdUnitEvent event) {
        reporter.reportEvent(event, null, System.currentTimeMillis());
    }
    
    public final void reportEventWithData(AdUnitEvent event,  Map<String, Object> data) {
        reporter.reportEvent(event, data, System.currentTimeMillis());
    }
}
