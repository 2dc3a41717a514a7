/*
 * Reads an event file line by line and parses each line as one JSON event with Gson. Lines that
 * fail to parse are logged and dropped, and an unreadable file yields no events. The visit id and
 * the two correlation ids are taken from the last parsed event that has a details block and are
 * returned with the event list.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EventFileParser {
    private static final Tracer TRACER = new Tracer("EventFileParser");

    /**
     * Filled as a side effect of getEventsFromFile; if no event has details they keep 0 and null,
     * or the values an earlier parse on this instance left.
     */
    private int visitId;
    private String correlationId;
    private String parentCorrelationId;

    public ParsedEventFileData parse(File eventFile, FileUtil fileUtil) {
        // Events must be read first, because that step sets the ids that are passed to the result.
        List<EventFromFile> eventsFromFile = getEventsFromFile(eventFile, fileUtil);
        return new ParsedEventFileData(eventsFromFile, visitId, correlationId, parentCorrelationId);
    }

    private List<EventFromFile> getEventsFromFile(File eventFile, FileUtil fileUtil) {
        List<String> linesFromFile = getLinesFromFile(eventFile, fileUtil);
        List<EventFromFile> eventsFromFile = new ArrayList<>();

        for (String line : linesFromFile) {
            EventFromFile eventFromFile = parseForEvent(line);
            if (eventFromFile != null) {
                // Each event with details overwrites the ids, so the last such line in the file
                // wins; events without details are still kept.
                if (eventFromFile.getDetails() != null) {
                    visitId = eventFromFile.getDetails().getVisitId();
                    correlationId = eventFromFile.getDetails().getCorrelationId();
                    parentCorrelationId = eventFromFile.getDetails().getParentCorrelationId();
                }
                eventsFromFile.add(eventFromFile);
            }
        }

        return eventsFromFile;
    }

    private List<String> getLinesFromFile(File eventFile, FileUtil fileUtil) {
        List<String> linesFromFile;
        try {
            // Any read failure is logged and treated as an empty file, so parse still returns a
            // result with no events.
            linesFromFile = fileUtil.readLinesFromFile(eventFile);
        } catch (Exception ex) {
            TRACER.traceError(ex);
            linesFromFile = new ArrayList<>();
        }
        return linesFromFile;
    }

    private EventFromFile parseForEvent(String line) {
        EventFromFile eventFromFile = null;
        try {
            // A line that is not valid JSON for EventFromFile returns null and is skipped by the
            // caller.
            eventFromFile = GlobalGson.INSTANCE.fromJson(line, EventFromFile.class);
        } catch (Exception ex) {
            TRACER.trace("Invalid json: " + line);
            TRACER.traceError(ex);
        }
        return eventFromFile;
    }
}
