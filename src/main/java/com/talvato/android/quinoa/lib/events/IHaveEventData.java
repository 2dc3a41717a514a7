/*
 * An event written as JSON: it gives its type and its event and capture times, and writes its
 * details either with or without visit data.
 */
package com.talvato.android.quinoa.lib.events;

import com.google.gson.stream.JsonWriter;

import com.talvato.android.quinoa.lib.components.EventTypes;

import java.util.Date;

public interface IHaveEventData extends IWriteEventDetails {
    EventTypes getEventType();

    Date getEventTime();

    Date getCaptureTime();

    void writeDetails(JsonWriter writer, EventVisitDataPart visitData);
}
