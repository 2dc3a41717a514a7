/*
 * Tests how the general event logger writes events as JSON lines into the regular event directory.
 * setUp builds a fresh app and saves a user id, and each written event is expected to carry that
 * id. eventLines reads back every line of every regular event file, so each test can count and
 * parse what was written. The tests cover a normal write, recovery when the stored current file
 * name points at a directory, and the two kinds of event that are refused.
 */
package com.talvato.android.quinoa.lib.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaTestSupport;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.VisitDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeneralEventLoggerTest {
    private Application app;
    private QuinoaContext quinoaContext;

    @Before
    public void setUp() {
        app = QuinoaTestSupport.freshApp();
        quinoaContext = new QuinoaContext(app);
        new UserDataManager(quinoaContext).saveUserId("user-1");
    }

    /**
     * Joins lines across all regular event files, so the count is the total written no matter how
     * many files the logger used.
     */
    private List<String> eventLines() throws Exception {
        Collection<File> files = new EventItemFileDirectory(quinoaContext.getEventDirectory(EventItemTypes.REGULAR))
                .getFiles(EventItemFileTypes.REGULAR);
        List<String> lines = new ArrayList<>();
        for (File file : files) {
            lines.addAll(new FileUtil().readLinesFromFile(file));
        }
        return lines;
    }

    @Test
    public void loggedEventIsWrittenAsOneJsonLine() throws Exception {
        assertTrue(GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.RESTART_SDK, getClass(), "test", "hello"));

        List<String> lines = eventLines();
        assertEquals(1, lines.size());
        // Each line must parse on its own as one JSON object.
        JsonObject event = JsonParser.parseString(lines.get(0)).getAsJsonObject();
        assertEquals(EventTypes.RESTART_SDK.getValue(), event.get("event_type").getAsInt());
        assertEquals("user-1", event.get("user_id").getAsString());
        assertEquals(app.getPackageName(), event.get("app_id").getAsString());
        JsonObject details = event.getAsJsonObject("details");
        assertEquals("hello", details.get("msg").getAsString());
        // The class detail is the simple name of the class passed to logNoLoc, not its full name.
        assertEquals("GeneralEventLoggerTest", details.get("class").getAsString());
    }

    @Test
    public void aStoredFileThatCannotBeOpenedGivesWayToANewFile() throws Exception {
        // A directory at this path cannot be opened as a file for writing.
        File unopenable = new File(app.getCacheDir(), "not-a-file");
        assertTrue(unopenable.mkdirs());
        // The persisted current-file name is saved under the VisitDetector tag and points at the
        // directory. The logger must move on to a new file, since one line is still expected.
        new EventItemFileManagerPersistent(quinoaContext, VisitDetector.TAG).saveCurrentFileName(unopenable.getPath());

        assertTrue(GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.RESTART_SDK, getClass(), "test", "hello"));
        assertEquals(1, eventLines().size());
    }

    @Test
    public void debugEventsAndEventsWithLocationAreNotWritten() throws Exception {
        assertFalse("debug logging is off without a config", GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.DEBUG, getClass(), "test"));
        try {
            // The second argument true marks the event as carrying a location, and the logger is
            // expected to throw instead of writing it.
            GeneralEventLogger.INSTANCE.log(new GenericEventData(new java.util.Date(), EventTypes.RESTART_SDK), true);
            throw new AssertionError("an event with a location must be refused");
        } catch (RuntimeException expected) {
            // location data must be obfuscated first
        }
        // Neither the debug event nor the refused event may leave a line behind.
        assertTrue(eventLines().isEmpty());
    }
}
