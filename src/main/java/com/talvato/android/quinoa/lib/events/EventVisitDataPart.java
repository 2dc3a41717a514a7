/*
 * Holds the visit id and the two correlation ids attached to an event, and writes them as three
 * fields into an open JSON object. VisitSourceEventData puts one into a source's app context.
 * WifiEventData appends it after its own fields. EventItemWriterCsv substitutes a placeholder when
 * a source has none.
 */
package com.talvato.android.quinoa.lib.events;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The visit an event belongs to: its visit id and correlation ids.
 */
public class EventVisitDataPart implements IWriteEventDetails {
    private final long visitId;
    /**
     * Either correlation id may be null, as in the placeholder made by EventItemWriterCsv.
     */
    private final String correlationId;
    private final String parentCorrelationId;

    public EventVisitDataPart(long visitId, String correlationId, String parentCorrelationId) {
        this.visitId = visitId;
        this.correlationId = correlationId;
        this.parentCorrelationId = parentCorrelationId;
    }

    public long getVisitId() {
        return visitId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getParentCorrelationId() {
        return parentCorrelationId;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        // Writes names and values only. The caller must already have opened the object, or
        // JsonWriter rejects the name.
        try {
            writer.name("visit_id").value(visitId);
            writer.name("correlation_id").value(correlationId);
            writer.name("parent_correlation_id").value(parentCorrelationId);
        } catch (IOException e) {
            // The IOException is wrapped so that the interface method need not declare it.
            throw new RuntimeException(e);
        }
    }
}
