/*
 * Turns each recorder call into an EventItemRecorderHandlerMessage passed to sendMessage, and in
 * receiveMessage replays it on the wrapped recorder. A counter tracks messages sent but not yet
 * received. A close message, or a rollover that does not reopen a file, stops the handler
 * listening for further messages.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.ImmediateMessageHandler;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class EventItemRecorderAsync extends ImmediateMessageHandler<EventItemRecorderHandlerMessage>
        implements IRecordEventItems {
    
    /**
     * nextInt(10) < 2 lets values 0 and 1 of 0 to 9 pass, so about 2 in 10 recorded events are
     * traced.
     */
    private static final int MAX_LOG_RAND_VALUE = 10;
    
    private static final Tracer TRACER = new Tracer("EventItemRecorderAsync");
    private static final Random LOG_RANDOM = new Random(System.currentTimeMillis());
    
    private final IRecordEventItems innerRecorder;
    /**
     * Incremented when any message is sent and decremented for every received message,
     * including close and roll-over.
     */
    private final AtomicInteger size;

    public EventItemRecorderAsync(IRecordEventItems innerRecorder) {
        super("EventDataRecorderHandler");
        this.innerRecorder = innerRecorder;
        this.size = new AtomicInteger(0);
    }

    @Override
    public void onEventOccured(ISourceEventData source, IHaveEventData iHaveEventData) {
        sendMessage(new EventItemRecorderHandlerMessage(source, iHaveEventData));
        // Counted after sending, to match the decrement at the start of receiveMessage.
        size.incrementAndGet();
    }

    @Override
    public void onEventOccurred(ISourceEventData source, IHaveHighFrequencyEventData iHaveHighFrequencyEventData) {
        sendMessage(new EventItemRecorderHandlerMessage(source, iHaveHighFrequencyEventData));
        size.incrementAndGet();
    }

    @Override
    protected void receiveMessage(EventItemRecorderHandlerMessage message) {
        // Every message decrements, control messages included, so size returns to zero when all
        // sent messages have been received.
        size.decrementAndGet();
        
        // Close is checked before rollover, and a payload is read only when neither flag is set.
        if (message.closeFile()) {
            TRACER.trace("Close File");
            innerRecorder.closeFile();
            stopListeningForMessages();
        } else if (message.rolloverFile()) {
            TRACER.trace("Rollover File");
            innerRecorder.rolloverFile(message.openNewFileAfterRollover());

            // A rollover without reopening leaves no open file, so the handler stops as it does on
            // close.
            if (!message.openNewFileAfterRollover()) {
                stopListeningForMessages();
            }
        } else {

            if (LOG_RANDOM.nextInt(MAX_LOG_RAND_VALUE) < 2) {
                if (message.getiHaveEventData() != null) {
                    TRACER.trace("Record event (" + message.getSource().getName() + "): " + message.getiHaveEventData());
                } else if (message.getiHaveHighFrequencyEventData() != null) {
                    TRACER.trace("Record high frequency event (" + message.getSource().getName() + "): " + message.getiHaveHighFrequencyEventData());
                }
            }

            // A message with neither payload, such as a rollover message built with false, does
            // nothing here.
            if (message.getiHaveEventData() != null) {
                innerRecorder.onEventOccured(message.getSource(), message.getiHaveEventData());
            } else if (message.getiHaveHighFrequencyEventData() != null) {
                innerRecorder.onEventOccurred(message.getSource(), message.getiHaveHighFrequencyEventData());
            }
        }
    }

    @Override
    public void closeFile() {
        sendMessage(EventItemRecorderHandlerMessage.CLOSE_FILE);
        size.incrementAndGet();
    }

    @Override
    public void rolloverFile(boolean openNewFileAfterRollover) {
        sendMessage(new EventItemRecorderHandlerMessage(true, openNewFileAfterRollover));
        size.incrementAndGet();
    }

    @Override
    public File getActiveFile() {
        // Answered by the inner recorder directly, not through a message, so it may not reflect
        // calls still waiting to be received.
        return innerRecorder.getActiveFile();
    }

    /**
     * Number of sent messages not yet received.
     */
    public int size() {
        return size.get();
    }
}
