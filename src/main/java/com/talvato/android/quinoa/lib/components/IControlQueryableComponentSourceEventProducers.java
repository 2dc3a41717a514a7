package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.events.IHaveEventData;
import com.talvato.android.quinoa.lib.events.ISourceEventData;

/**
 * A sensor component that gives one event each time it is queried.
 */
public interface IControlQueryableComponentSourceEventProducers extends ISourceEventData {
    IHaveEventData query(QuinoaContext quinoaContext);

    void start(QuinoaContext quinoaContext);

    void stop(QuinoaContext quinoaContext);

    EventComponentStatuses getStatus();

    SensorComponentTypes getType();
}
