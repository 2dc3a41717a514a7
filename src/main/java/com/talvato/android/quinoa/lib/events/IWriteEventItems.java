package com.talvato.android.quinoa.lib.events;

import java.io.StringWriter;

/**
 * Turns one event into the text of one line of an event file.
 */
public interface IWriteEventItems {
    void write(StringWriter out, ISourceEventData source, IHaveEventData eventData);

    void write(StringWriter out, ISourceEventData source, IHaveHighFrequencyEventData eventData);
}
