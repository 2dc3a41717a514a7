/*
 * One event line of an event file as Gson maps it: a numeric type, a time and an optional details
 * block. Equality and hashing cover all three.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import com.google.gson.annotations.SerializedName;

public class EventFromFile {

    /**
     * Gson fills these from the annotated keys; details is null when the line has no details
     * object.
     */
    @SerializedName("event_type")
    private int eventType;
    @SerializedName("event_time")
    private long eventTime;
    @SerializedName("details")
    private EventDetailsFromFile details;

    public EventFromFile(int eventType, long eventTime, EventDetailsFromFile details) {
        this.eventType = eventType;
        this.eventTime = eventTime;
        this.details = details;
    }

    public int getEventType() {
        return eventType;
    }

    public long getEventTime() {
        return eventTime;
    }

    public EventDetailsFromFile getDetails() {
        return details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            EventFromFile that = (EventFromFile) o;

            if (eventType != that.eventType) {
                return false;
            } else if (eventTime != that.eventTime) {
                return false;
            }
            // Details are compared with equals, and two null details count as equal.
            return details != null ? details.equals(that.details) : that.details == null;
        }
    }

    @Override
    public int hashCode() {
        int result = eventType;
        // The 64-bit time is folded into 32 bits by xoring its halves, e.g. 0x100000001 gives 0.
        result = 31 * result + (int) (eventTime ^ (eventTime >>> 32));
        result = 31 * result + (details != null ? details.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EventFromFile{" +
                "eventType=" + eventType +
                ", eventTime=" + eventTime +
                ", details=" + details +
                '}';
    }
}
