package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.events.EventItemWriterJson;
import com.talvato.android.quinoa.lib.events.ISourceEventData;
import com.talvato.android.quinoa.lib.helpers.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

/**
 * Appends events to a visit's event file, one JSON line each.
 */
public class VisitEventFileUtils {
    private final FileUtil fileUtil;
    private final EventItemWriterJson eventItemWriterJson;

    public VisitEventFileUtils(FileUtil fileUtil, EventItemWriterJson eventItemWriterJson) {
        this.fileUtil = fileUtil;
        this.eventItemWriterJson = eventItemWriterJson;
    }

    public FileUtil getFileUtil() {
        return fileUtil;
    }

    /** @return whether the event was written */
    public boolean appendEvent(File file, ISourceEventData source, BaseEventData eventData) {
        StringWriter line = new StringWriter();
        eventItemWriterJson.write(line, source, eventData);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line.toString());
            writer.write('\n');
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
