/*
 * Immutable message that carries either one event payload with its source, or a control request to
 * close or roll over the file. The async recorder's receiveMessage decides what to do by checking
 * closeFile, then rolloverFile, then which payload is present.
 */
package com.talvato.android.quinoa.lib.events;

public class EventItemRecorderHandlerMessage {
    
    /**
     * One shared instance serves every close request, which works because all fields are final.
     */
    public static final EventItemRecorderHandlerMessage CLOSE_FILE = new EventItemRecorderHandlerMessage(true);
    
    private final ISourceEventData source;
    private final IHaveEventData iHaveEventData;
    private final IHaveHighFrequencyEventData iHaveHighFrequencyEventData;
    private final boolean closeFile;
    private final boolean rolloverFile;
    private final boolean openNewFileAfterRollover;

    /**
     * Private, so CLOSE_FILE is the only close message.
     */
    private EventItemRecorderHandlerMessage(boolean closeFile) {
        this.source = null;
        this.iHaveEventData = null;
        this.iHaveHighFrequencyEventData = null;
        this.closeFile = closeFile;
        this.rolloverFile = false;
        this.openNewFileAfterRollover = false;
    }

    /**
     * Passing false for rolloverFile yields a message with no flags and no payload, which the
     * receiver only counts.
     */
    public EventItemRecorderHandlerMessage(boolean rolloverFile, boolean openNewFileAfterRollover) {
        this.source = null;
        this.iHaveEventData = null;
        this.iHaveHighFrequencyEventData = null;
        this.closeFile = false;
        this.rolloverFile = rolloverFile;
        this.openNewFileAfterRollover = openNewFileAfterRollover;
    }

    /**
     * Event messages set exactly one payload and leave every flag false, so they are never read as
     * control messages.
     */
    public EventItemRecorderHandlerMessage(ISourceEventData source,
            IHaveEventData iHaveEventData) {
        this.source = source;
        this.iHaveEventData = iHaveEventData;
        this.iHaveHighFrequencyEventData = null;
        this.closeFile = false;
        this.rolloverFile = false;
        this.openNewFileAfterRollover = false;
    }

    /**
     * As with the standard event constructor, only one payload is non-null, which lets the
     * receiver pick the matching recorder method.
     */
    public EventItemRecorderHandlerMessage(ISourceEventData source,
            IHaveHighFrequencyEventData iHaveHighFrequencyEventData) {
        this.source = source;
        this.iHaveEventData = null;
        this.iHaveHighFrequencyEventData = iHaveHighFrequencyEventData;
        this.closeFile = false;
        this.rolloverFile = false;
        this.openNewFileAfterRollover = false;
    }

    public ISourceEventData getSource() {
        return source;
    }

    public IHaveEventData getiHaveEventData() {
        return iHaveEventData;
    }

    public IHaveHighFrequencyEventData getiHaveHighFrequencyEventData() {
        return iHaveHighFrequencyEventData;
    }

    public boolean closeFile() {
        return closeFile;
    }

    public boolean openNewFileAfterRollover() {
        return openNewFileAfterRollover;
    }

    public boolean rolloverFile() {
        return rolloverFile;
    }
}
