/*
 * Abstract base for high-frequency sensor event data that fixes an event type and an event time at
 * construction and returns them through the two interface getters, leaving all other data to
 * subclasses.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.components.EventTypes;

public abstract class BaseHighFrequencySensorEventData implements IHaveHighFrequencyEventData {

    private EventTypes eventType;
    private long eventTime;

    public BaseHighFrequencySensorEventData(EventTypes eventType, long eventTime) {
        this.eventType = eventType;
        this.eventTime = eventTime;
    }

    @Override
    public EventTypes getEventType() {
        return eventType;
    }

    @Override
    public long getEventTime() {
        return eventTime;
    }
}
