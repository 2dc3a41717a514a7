/*
 * Turns each event into one text entry through an IWriteEventItems writer and appends it to an
 * EventItemFile. Before every write it makes sure a file is loaded, and rolls over to a new open
 * file once the current one is missing or has reached its character cut-off. Write and close
 * errors are traced rather than passed to the caller.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

public class EventItemRecorder implements IRecordEventItems {
    
    private static final Tracer TRACER = new Tracer("EventItemRecorder");
    
    private final IWriteEventItems writer;
    private EventItemFile eventItemFile;

    public EventItemRecorder(EventItemFile eventItemFile, IWriteEventItems writer) {
        this.eventItemFile = eventItemFile;
        this.writer = writer;
    }

    @Override
    public void onEventOccured(ISourceEventData source, IHaveEventData iHaveEventData) {

        // Runs before serializing, so a file opened by a rollover receives this entry.
        determineFileToWriteTo();

        try {
            StringWriter out = new StringWriter();
            writer.write(out, source, iHaveEventData);
            // The boolean result is ignored; with no open writer the entry is not written.
            eventItemFile.writeEntry(out.toString());
        } catch (Exception e){
            TRACER.traceError(e);
        } catch (IncompatibleClassChangeError e) {
            TRACER.traceError(new Exception(e));
        }
    }

    @Override
    public void onEventOccurred(ISourceEventData source, IHaveHighFrequencyEventData iHaveHighFrequencyEventData) {
        determineFileToWriteTo();

        try {
            StringWriter out = new StringWriter();
            writer.write(out, source, iHaveHighFrequencyEventData);
            eventItemFile.writeEntry(out.toString());
        } catch (Exception e){
            TRACER.traceError(e);
        }
    }

    @Override
    public void closeFile() {
        try {
            eventItemFile.close();
        } catch (IOException e) {
            TRACER.traceError(e);
        }
    }

    @Override
    public void rolloverFile(boolean openNewFileAfterRollover) {
        try {
            eventItemFile.close();
        } catch (IOException e) {
            TRACER.traceError(e);
        }
        eventItemFile.createNewFile(openNewFileAfterRollover);
    }

    @Override
    public File getActiveFile() {
        return eventItemFile != null ? eventItemFile.getFile() : null;
    }

    private void determineFileToWriteTo() {
        if (!eventItemFile.isFileLoaded()) {
            try {
                eventItemFile.loadExistingFileOrCreateNewFile();
            } catch (RuntimeException e) {
                TRACER.traceWarning("Unable to open the current file", e);
            }
        }

        // If the current file is already too large, roll over to a new open file
        if (eventItemFile.fileCanBeClosed()) {
            rolloverFile(true);
        }
    }
}
