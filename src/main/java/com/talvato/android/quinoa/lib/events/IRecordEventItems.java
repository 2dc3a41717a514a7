package com.talvato.android.quinoa.lib.events;

import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.components.IRecordEventData;

import java.io.File;

/**
 * Interface for writing event items
 *
 */
public interface IRecordEventItems extends IRecordEventData
{
    /**
     * Closes the existing file. Is a no-op if a call is already in progress or the file is already closed.
     */
    void closeFile();

    /**
     * Forces file rollover
     * @param skipEmpty - true if empty file is to be thrown away
     */
    void rolloverFile(boolean skipEmpty);

    /**
     * Gets the active file to be used for recording an event
     * @return active file
     */
    @Nullable
    File getActiveFile();
}
