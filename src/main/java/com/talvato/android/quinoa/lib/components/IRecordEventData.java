/*
 * Receives events from producers, with regular and high-frequency events on separate methods. Each
 * call carries the source, so the source's app context and visit data travel with the event.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.events.IHaveEventData;
import com.talvato.android.quinoa.lib.events.IHaveHighFrequencyEventData;
import com.talvato.android.quinoa.lib.events.ISourceEventData;

public interface IRecordEventData {
    void onEventOccured(ISourceEventData source, IHaveEventData eventData);

    void onEventOccurred(ISourceEventData source, IHaveHighFrequencyEventData eventData);
}
