/*
 * Wraps one directory and lists the files in it whose names match any of the given event file
 * types.
 */
package com.talvato.android.quinoa.lib.events;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;

public class EventItemFileDirectory {
    
    private final File directory;
    
    public EventItemFileDirectory(File directory) {
        this.directory = directory;
    }
    
    public Collection<File> getFiles(final EventItemFileTypes... eventItemFileTypes) {
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {

                // A file is accepted as soon as one type matches; with no types passed, no file
                // matches.
                for (EventItemFileTypes e : eventItemFileTypes) {
                    if (e.is(pathname.getName())) {
                        return true;
                    }
                }

                return false;
            }
        });
        
        // listFiles returns null when the path is not a readable directory, and that case becomes
        // an empty list.
        return Arrays.asList(files == null ? new File[0] : files);
    }
    
    public String getPath() {
        return directory.getAbsolutePath();
    }
    
    public File getDirectory() {
        return directory;
    }
}
