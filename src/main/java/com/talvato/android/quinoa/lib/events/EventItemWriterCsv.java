/*
 * Writes high-frequency events as CSV rows: the event type's integer code first, then the fields
 * the event writes itself, ending with its visit part.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.helpers.CsvWriter;

import java.io.StringWriter;

/**
 * Writes high-frequency events as CSV lines: the event type, then the event's own values.
 */
public class EventItemWriterCsv implements IWriteEventItems {

    @Override
    public void write(StringWriter out, ISourceEventData source, IHaveEventData eventData) {
        // This writer takes only high-frequency events; a regular event throws.
        throw new UnsupportedOperationException("Invalid operation");
    }

    @Override
    public void write(StringWriter out, ISourceEventData source, IHaveHighFrequencyEventData eventData) {
        CsvWriter csvWriter = new CsvWriter(out);
        csvWriter.write(eventData.getEventType().getValue());
        EventVisitDataPart visitData = source.getAppContext().getVisitData();
        // A source outside any visit gets a placeholder part with UNDEFINED_VISIT_ID and null
        // correlation ids. The event's writeDetails therefore always receives a non-null visit
        // part.
        eventData.writeDetails(csvWriter, visitData != null ? visitData : new EventVisitDataPart(GenericEventData.UNDEFINED_VISIT_ID, null, null));
    }
}
