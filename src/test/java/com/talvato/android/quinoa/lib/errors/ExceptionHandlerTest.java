/*
 * Checks that the default uncaught-exception handler records a crash as a fatal error and then
 * ends the process. The test installs the top-level handler first. It then drives a subclass whose
 * killProcess and exit only append to a buffer, so the order of the two steps can be checked
 * without ending the test JVM. Finally it reads the stored errors and clears them.
 */
package com.talvato.android.quinoa.lib.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaTestSupport;
import com.talvato.android.quinoa.lib.Tracer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

    @After
    public void tearDown() throws Exception {
        QuinoaTestSupport.finish();
    }

    @Test
    public void uncaughtExceptionIsRecordedAsFatalThenTheProcessEnds() {
        QuinoaContext quinoaContext = new QuinoaContext(QuinoaTestSupport.freshApp());
        TopLevelExceptionHandlerHelper.createTopLevelExceptionHandler();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

        StringBuilder ended = new StringBuilder();
        ExceptionHandler handler = new ExceptionHandler(new Tracer(ExceptionHandler.TAG)) {
            @Override
            void killProcess() {
                ended.append("kill ");
            }

            @Override
            void exit() {
                ended.append("exit");
            }
        };
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // Kill must come before exit; the buffer would read "exit kill" if the handler swapped
        // them.
        assertEquals("kill exit", ended.toString());
        ErrorEvent[] errors = new ErrorManager(quinoaContext).getErrorsAndClear();
        assertEquals(1, errors.length);
        // The handler prefixes the exception message with FATAL: when it records it.
        assertEquals("FATAL: boom", errors[0].getErrorMessage());
        // A second read returns nothing, so getErrorsAndClear empties the store it has just read.
        assertEquals(0, new ErrorManager(quinoaContext).getErrorsAndClear().length);
    }
}
