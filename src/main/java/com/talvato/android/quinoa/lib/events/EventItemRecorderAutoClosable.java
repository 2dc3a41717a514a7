/*
 * Wraps another recorder and closes its file right after every event, so each entry is flushed and
 * no file stays open between events; close and rollover calls pass straight through.
 */
package com.talvato.android.quinoa.lib.events;

import android.support.annotation.Nullable;

import java.io.File;

public class EventItemRecorderAutoClosable implements IRecordEventItems {
    
    private IRecordEventItems innerRecorder;

    public EventItemRecorderAutoClosable(IRecordEventItems innerRecorder) {
        this.innerRecorder = innerRecorder;
    }

    @Override
    public void closeFile() {
        innerRecorder.closeFile();
    }

    @Override
    public void rolloverFile(boolean openNewFileAfterRollover) {
        innerRecorder.rolloverFile(openNewFileAfterRollover);
    }

    @Nullable
    @Override
    public File getActiveFile() {
        return innerRecorder.getActiveFile();
    }

    @Override
    public void onEventOccured(ISourceEventData source, IHaveEventData iHaveEventData) {
        innerRecorder.onEventOccured(source, iHaveEventData);
        // With EventItemRecorder as the inner recorder, the next event reopens the saved current
        // file in append mode.
        closeFile();
    }

    @Override
    public void onEventOccurred(ISourceEventData source, IHaveHighFrequencyEventData iHaveHighFrequencyEventData) {
        innerRecorder.onEventOccurred(source, iHaveHighFrequencyEventData);
        closeFile();
    }
}
