package com.talvato.android.quinoa.lib.visitannotator;

import com.talvato.android.quinoa.lib.components.EventTypes;

/**
 * Adds one kind of event to a visit's event file.
 */
public interface VisitAnnotator {
    /** The type of the event it adds; a file that has one already is not annotated again. */
    EventTypes getAnnotationEventType();

    AnnotationResult annotate(ParsedEventFileData parsedEventFileData);
}
