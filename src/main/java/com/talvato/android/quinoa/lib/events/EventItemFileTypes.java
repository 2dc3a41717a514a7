/*
 * Names the three kinds of event file by a filename prefix and extension, and tests whether a name
 * or a file belongs to a kind.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.helpers.PathHelper;

import java.io.File;

public enum EventItemFileTypes {

    TO_BE_ANNOTATED("vedf", "log"), REGULAR("edf", "log"), ZIPPED("edz", "gz");
    
    private String prefix;
    private String extension;

    EventItemFileTypes(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public boolean is(String filename) {
        // The extension match ignores case but the prefix match does not; for example, edf_1.LOG
        // is REGULAR while EDF_1.log is not.
        return PathHelper.getFileExtension(filename).equalsIgnoreCase(extension) && filename.startsWith(prefix);
    }

    public boolean is(File file) {
        // Keeps only the text after the last backslash, pipe or separator character before
        // matching.
        String[] pathSplit = file.getName().split("[\\\\|" + File.separator + "]");
        return is(pathSplit[pathSplit.length - 1]);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getExtension() {
        return extension;
    }
}
