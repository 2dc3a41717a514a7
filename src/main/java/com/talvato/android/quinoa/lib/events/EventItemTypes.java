package com.talvato.android.quinoa.lib.events;

/**
 * The two kinds of event files, each kept in its own directory under the SDK's files directory.
 */
public enum EventItemTypes {
    REGULAR("events"), HIGH_FREQUENCY("hf_events");

    private final String localDirectory;

    EventItemTypes(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }
}
