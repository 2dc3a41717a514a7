package com.talvato.android.quinoa.lib.events;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * Interface for classes to handle various functions on EventItemFiles
 *
 */
public interface IManageEventItemFiles
{
    /**
     * Returns a file the caller should write to.
     * @return file to write to
     */
    public File getCurrentFile();

    /**
     * Returns the persisted current file name to recover, null if a new file needs to be created.
     * @return persisted file name if any, null if none exists
     */
    @Nullable
    public String getCurrentFileName();

    /**
     * Saves the name of the current file the caller should write to. This allows recovery of aborted writing.
     * @param fileName to be saved
     */
    public void saveCurrentFileName(String fileName);

    /**
     * Resets the full file name to null to signal that a new file needs to be created.
     */
    public void resetFileName();
}
