/*
 * Wraps an ErrorEvent as an event of type ERROR, so it can travel with other event data and write
 * its JSON details through the base event contract. Equality and hashing add the wrapped event to
 * whatever the base class compares.
 */
package com.talvato.android.quinoa.lib.errors;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.EventVisitDataPart;

import java.util.Date;

public class ErrorEventData extends BaseEventData {
    private static final Tracer TRACER = new Tracer("ErrorEventData");

    private ErrorEvent errorEvent;

    public ErrorEventData(Date eventDate, ErrorEvent errorEvent) {
        // The single event date is passed for both date arguments of the base class.
        super(eventDate, eventDate, EventTypes.ERROR);
        this.errorEvent = errorEvent;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            errorEvent.writeDetails(writer);
        } catch (Exception ex) {
            TRACER.traceError(ex);
        }
    }

    @Override
    public void writeDetails(JsonWriter jsonWriter, EventVisitDataPart eventVisitDataPart) {
        // The error's keys are written first, then the visit part writes its own details to the
        // same writer.
        writeDetails(jsonWriter);
        eventVisitDataPart.writeDetails(jsonWriter);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ErrorEventData that = (ErrorEventData) o;

        return errorEvent != null ? errorEvent.equals(that.errorEvent) : that.errorEvent == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (errorEvent != null ? errorEvent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ErrorEventData{" +
                "errorEvent=" + errorEvent +
                "} " + super.toString();
    }
}
