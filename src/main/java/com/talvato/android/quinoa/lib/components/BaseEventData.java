/*
 * Holds the type and the two timestamps that every event shares, and gives events value equality
 * over them. Subclasses add their own details on top. Two events are equal only when they are the
 * same concrete class and have the same type, event time and capture time.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.events.IHaveEventData;

import java.util.Date;

/**
 * An event with its type, the time it happened and the time it was captured.
 */
public abstract class BaseEventData implements IHaveEventData {
    private final Date eventTime;
    private final Date captureTime;
    private final EventTypes eventType;

    public BaseEventData(Date eventTime, Date captureTime, EventTypes eventType) {
        this.eventTime = eventTime;
        this.captureTime = captureTime;
        this.eventType = eventType;
    }

    @Override
    public EventTypes getEventType() {
        return eventType;
    }

    @Override
    public Date getEventTime() {
        return eventTime;
    }

    @Override
    public Date getCaptureTime() {
        return captureTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps equality symmetric across
        // subclasses. Subclass fields are not compared here, so two WifiEventData with the same
        // dates are equal even if their scan results differ.
        if (o == null || getClass() != o.getClass()) return false;
        BaseEventData that = (BaseEventData) o;
        return eventType == that.eventType
                && (eventTime != null ? eventTime.equals(that.eventTime) : that.eventTime == null)
                && (captureTime != null ? captureTime.equals(that.captureTime) : that.captureTime == null);
    }

    @Override
    public int hashCode() {
        // A null date or type adds 0, matching the null-tolerant checks in equals.
        int result = eventTime != null ? eventTime.hashCode() : 0;
        result = 31 * result + (captureTime != null ? captureTime.hashCode() : 0);
        return 31 * result + (eventType != null ? eventType.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "BaseEventData{eventType=" + eventType + ", eventTime=" + eventTime + ", captureTime=" + captureTime + "}";
    }
}
