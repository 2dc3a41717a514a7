/*
 * Wraps an EventItemRecorderAutoClosable and forwards each IRecordEventItems call to it while
 * holding one lock. As a result, file closing, rollover, active-file lookup and event recording
 * made through this class run one at a time.
 */
package com.talvato.android.quinoa.lib.visit;

import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.events.EventItemRecorderAutoClosable;
import com.talvato.android.quinoa.lib.events.IHaveEventData;
import com.talvato.android.quinoa.lib.events.IHaveHighFrequencyEventData;
import com.talvato.android.quinoa.lib.events.IRecordEventItems;
import com.talvato.android.quinoa.lib.events.ISourceEventData;

import java.io.File;

public class VisitDetectorEventItemRecorder implements IRecordEventItems {

    /**
     * Static, so calls are serialized across every instance of this class, even ones wrapping
     * different inner recorders.
     */
    private static final Object LOCK = new Object();

    private EventItemRecorderAutoClosable innerRecorder;

    public VisitDetectorEventItemRecorder(EventItemRecorderAutoClosable innerRecorder) {
        this.innerRecorder = innerRecorder;
    }

    @Override
    public void closeFile() {
        synchronized (LOCK) {
            innerRecorder.closeFile();
        }
    }

    @Override
    public void rolloverFile(boolean shouldCreateNewFile) {
        synchronized (LOCK) {
            innerRecorder.rolloverFile(shouldCreateNewFile);
        }
    }

    @Nullable
    @Override
    public File getActiveFile() {
        synchronized (LOCK) {
            // The lookup runs under the lock, but a rollover may replace the file as soon as the
            // lock is released. The result may also be null.
            return innerRecorder.getActiveFile();
        }
    }

    @Override
    public void onEventOccured(ISourceEventData sourceEventData, IHaveEventData eventData) {
        synchronized (LOCK) {
            innerRecorder.onEventOccured(sourceEventData, eventData);
        }
    }

    @Override
    public void onEventOccurred(ISourceEventData sourceEventData, IHaveHighFrequencyEventData highFrequencyData) {
        synchronized (LOCK) {
            innerRecorder.onEventOccurred(sourceEventData, highFrequencyData);
        }
    }
}
