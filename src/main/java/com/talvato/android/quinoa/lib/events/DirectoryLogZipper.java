/*
 * Compresses each given file into its own new archive inside the target directory and then deletes
 * the original, one file at a time under a single lock shared by every instance.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.helpers.FileUtil;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

public class DirectoryLogZipper {
    
    private static final Object LOCK = new Object();
    
    private final File directory;
    private final String appId;
    private final String userId;
    private final EventItemFileTypes eventFileType;

    public DirectoryLogZipper(File directory, String appId, String userId) {
        this.directory = directory;
        this.appId = appId;
        this.userId = userId;
        this.eventFileType = EventItemFileTypes.ZIPPED;
    }

    public void compressDirectory(Collection<File> filesToZip, FileUtil fileUtil) {
        
        if (filesToZip.size() == 0) {
            return;
        }

        // The lock is static, so zipping runs one batch at a time across all zipper instances in
        // the process, not just per instance.
        synchronized (LOCK) {
            for (File file : filesToZip) {
                File newZip = createNewZip();
                fileUtil.zipIt(file.getAbsolutePath(), newZip.getAbsolutePath());
                // delete runs only when zipIt returns without throwing, and its boolean result is
                // not checked.
                file.delete();
            }
        }
    }

    private File createNewZip() {
        // Dots are stripped from the app id, so app id a.b.c and user u give a name like
        // edz_abc_u_<uuid>.gz in the directory.
        String randomString = appId.replace(".", "") + "_" + userId + "_" + UUID.randomUUID().toString();
        return new File(directory, eventFileType.getPrefix() + "_" + randomString + "." + eventFileType.getExtension());
    }

}
