package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.events.ISourceEventData;

/**
 * A sensor component that produces events to its callbacks while started.
 */
public interface IControlComponentSourceEventProducers extends ISourceEventData {
    void addCallback(IRecordEventData callback);

    void removeCallback(IRecordEventData callback);

    void start(QuinoaContext quinoaContext);

    void stop(QuinoaContext quinoaContext);

    EventComponentStatuses getStatus();

    SensorComponentTypes getType();
}
