/*
 * Owns one append-only log file that event entries are written to as lines, and tracks how many
 * characters went in so callers can tell when to roll over to a new file. The current file's path
 * is stored through IManageEventItemFiles, so loadExistingFileOrCreateNewFile can reopen that file
 * after its writer was closed, or create a fresh uniquely named one. writeEntry buffers entries
 * and flushes after a set number of characters. close flushes and clears both the writer and the
 * file, after which isFileLoaded is false until the next load or create.
 */
package com.talvato.android.quinoa.lib.events;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class EventItemFile {

    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes.
     */
    public static final int MAX_FILE_SIZE_IN_BYTES = 1024 * 3 * 1024;
    /**
     * 7 × 512 = 3,584 characters.
     */
    public static final int NUM_CHARACTERS_BEFORE_FLUSH = 7 * 512;
    
    private static final Tracer TRACER = new Tracer(EventItemFile.class.getSimpleName());
    
    private EventItemFileDirectory dataDirectory;
    private EventItemFileTypes eventFileType;
    private File file;
    /**
     * Estimated count for the whole file, including what it held before this writer opened it;
     * compared against cutOffNumCharactersPerFile.
     */
    private long numCharactersWritten;
    private long numCharactersSinceLastFlush;
    private OutputStreamWriter writer;
    /**
     * Example: a roll-over value of 1,000 gives a cut-off of 500 counted characters.
     */
    private final int cutOffNumCharactersPerFile;
    private final int numCharactersBeforeFlush;
    private IManageEventItemFiles iManageEventItemFiles;

    public EventItemFile(EventItemFileDirectory dataDirectory, EventItemFileTypes eventFileType, IManageEventItemFiles iManageEventItemFiles, int numCharactersBeforeRollOver,
            int numCharactersBeforeFlush) {
        this.dataDirectory = dataDirectory;
        this.eventFileType = eventFileType;
        this.iManageEventItemFiles = iManageEventItemFiles;

        // Only half of the roll-over limit is counted as characters per file
        this.cutOffNumCharactersPerFile = numCharactersBeforeRollOver / 2;
        this.numCharactersBeforeFlush = numCharactersBeforeFlush;
    }

    /**
     * Create a log file either from the previous log created or create a new one
     */
    void loadExistingFileOrCreateNewFile() {

        // Returns null when no name is stored or the stored file no longer exists, and either case
        // leads to a new file.
        file = iManageEventItemFiles.getCurrentFile();

        if (file == null) {
            createNewFile(true);
        } else {
            createStreamWriter();
        }
    }

    /**
     * Create a new log file
     */
    void createNewFile(boolean openFile) {
        String fileName = generateFileName();
        // The name is saved before the file exists; if creation then fails, the stale name is
        // dropped later because getCurrentFile finds no file on disk.
        iManageEventItemFiles.saveCurrentFileName(fileName);

        try {
            createFile(fileName);

            // If a file is created then on in the process of rolling over, it should not be opened
            if (openFile) {
                createStreamWriter();
            } else {
                try {
                    close();
                } catch (IOException e) {
                    Log.e("EventItemFile", "Error closing file", e);
                }
            }
        } catch (RuntimeException re) {
            Log.e("EventItemFile", "RuntimeException: " + re);
        }
    }

    /**
     * Write an entry to the log
     */
    boolean writeEntry(String entry) {

        try {
            // With no open writer nothing is written and false is returned, so a file must be
            // loaded or created first.
            if (writer != null) {
                writer.write(entry);
                writer.write("\n");

                // Counts characters, not bytes, plus one for the newline.
                int numCharactersWrittenInEntry = entry.length() + 1;

                // Write to disk once we reach a certain number of characters
                if (numCharactersSinceLastFlush + numCharactersWrittenInEntry >= numCharactersBeforeFlush) {
                    // The check includes this entry but the flush runs before the counters are
                    // updated, so afterwards the pending count equals this entry alone. Example:
                    // limit 3,584, 3,500 pending and a 99-character entry give 3,500 + 100 ≥
                    // 3,584, so the flush resets the count to 0 and then 100 is added.
                    flush();
                }

                numCharactersSinceLastFlush += numCharactersWrittenInEntry;
                numCharactersWritten += numCharactersWrittenInEntry;

                return true;
            }
        } catch (IOException e) {
            // On a write or flush failure the writer is closed and both writer and file are
            // cleared, so the next event reloads the file; the error still reaches the caller as
            // an unchecked exception.
            try {
                writer.close();
            } catch (IOException closeError) {
                Log.e("EventItemFile", "Error closing file", closeError);
            }
            writer = null;
            file = null;
            throw new RuntimeException(e);
        }

        return false;
    }

    /**
     * Flush the output stream to disk at regular intervals
     */
    void flush() throws IOException {
        // Requires an open writer.
        writer.flush();
        numCharactersSinceLastFlush = 0;
    }

    void close() throws IOException {
        // Can be called with no writer open; file is cleared in every case.
        if (writer != null) {
            writer.flush();
            writer.close();
            writer = null;
        }

        file = null;
    }

    boolean isFileLoaded() {
        return file != null;
    }

    boolean fileCanBeClosed() {
        // True when there is no file, the file was removed from disk, or the count reached the
        // cut-off; for example, a cut-off of 500 with 520 counted returns true.
        return file == null || !file.exists() || numCharactersWritten >= cutOffNumCharactersPerFile;
    }

    @VisibleForTesting
    protected String generateFileName() {

        // Joins directory path, separator, type prefix, underscore, random UUID, dot and
        // extension, giving for example <dir>/edf_<uuid>.log for REGULAR.
        StringBuilder sb = new StringBuilder();
        sb.append(dataDirectory.getPath());
        sb.append(File.separator);
        sb.append(eventFileType.getPrefix());
        sb.append("_");
        sb.append(UUID.randomUUID().toString());
        sb.append(".");
        sb.append(eventFileType.getExtension());

        return sb.toString();
    }

    private void createStreamWriter() {
        try {

            // Append mode, so reopening a file keeps its earlier entries.
            FileOutputStream file = new FileOutputStream(this.file, true);
            this.writer = new OutputStreamWriter(file);

            // Existing file size in bytes is halved to estimate the characters already written
            this.numCharactersWritten = this.file.length() / 2;
            this.numCharactersSinceLastFlush = 0;
        } catch (IOException e) {
            // Here file means the field, since the local stream variable is out of scope in the
            // catch block; clearing it marks the file as not loaded.
            file = null;
            throw new RuntimeException(e);
        }
    }

    private void createFile(String fileName) {
        try {
            file = new File(fileName);

            // Refuses an existing path, so a created file starts empty.
            if (file.exists()) {
                throw new FileNotFoundException("Unable to create new file " + fileName + ", already exists");
            }

            File parentDirectory = file.getParentFile();

            if (parentDirectory == null) {
                throw new FileNotFoundException("Unable to create directories: " + file.getAbsolutePath());
            }

            // The result of mkdirs is not checked; a missing directory shows up as an IOException
            // from createNewFile.
            parentDirectory.mkdirs();

            file.createNewFile();
            numCharactersWritten = 0;
            numCharactersSinceLastFlush = 0;

        } catch (IOException | NullPointerException e) {
            file = null;
            throw new RuntimeException(e);
        }
    }

    public File getFile() {
        return file;
    }

    @VisibleForTesting
    long getNumCharactersWritten() {
        return numCharactersWritten;
    }

    @VisibleForTesting
    long getNumCharactersSinceLastFlush() {
        return numCharactersSinceLastFlush;
    }
}
