/*
 * Remembers the path of each component's current event file in multi-process shared preferences,
 * under the key file_ plus the component name, so each component keeps its own entry.
 * getCurrentFile returns a path only if its file still exists on disk.
 */
package com.talvato.android.quinoa.lib.events;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.talvato.android.quinoa.lib.QuinoaContext;

import java.io.File;

public class EventItemFileManagerPersistent implements IManageEventItemFiles {

    static final String EVENT_DATA_FILE_STORE = "IManageEventItemFiles";
    static final String FILE_PREFIX = "file_";

    private SharedPreferences reader;
    private String componentName;

    public EventItemFileManagerPersistent(QuinoaContext quinoaContext, @NonNull String componentName) {
        this.reader = quinoaContext.getMultiProcessSharedPreferences(EVENT_DATA_FILE_STORE);
        this.componentName = componentName;
    }

    @Override
    public String getCurrentFileName() {
        return reader.getString(FILE_PREFIX + componentName, null);
    }

    @Override
    public void saveCurrentFileName(String currentFile) {
        // apply commits to disk in the background, while the in-memory value is visible to
        // getString right away.
        reader.edit().putString(FILE_PREFIX + componentName, currentFile).apply();
    }

    @Override
    public void resetFileName() {
        reader.edit().remove(FILE_PREFIX + componentName).apply();
    }

    @Override
    public File getCurrentFile() {

        String currentFileName = getCurrentFileName();

        if (currentFileName == null) {
            return null;
        }

        File file = new File(currentFileName);

        if (file.exists()) {
            return file;
        }

        // A stored path whose file is gone is removed, so later calls return null straight from
        // the missing name.
        resetFileName();

        return null;
    }
}
