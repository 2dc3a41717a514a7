/*
 * Writes log lines tagged with the source class, and reports exceptions. A static flag shared by
 * every instance controls most logcat output. traceProductionDebugLog and the Error overload of
 * traceWarning log whether or not the flag is set. traceError and traceFatal also record the error
 * through ErrorManager and GeneralEventLogger when Sense360Internal holds a context and the
 * configured error level accepts the error type.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.util.Log;

import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.errors.ErrorEvent;
import com.talvato.android.quinoa.lib.errors.ErrorEventData;
import com.talvato.android.quinoa.lib.errors.ErrorManager;
import com.talvato.android.quinoa.lib.errors.ErrorSettings;
import com.talvato.android.quinoa.lib.errors.ErrorType;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * Utility class that handles logging and recording errors.

 */
public class Tracer {

    private final String sourceClass;

    /**
     * Static, so one setEnabled call affects every Tracer. It starts as false, so gated output is
     * silent until it is set to true.
     */
    private static boolean isEnabled;

    public Tracer(String sourceClass) {
        this.sourceClass = sourceClass;
    }

    public static void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void traceWarning(String message) {
        if (isEnabled) {
            Log.w(sourceClass, message);
        }
    }

    public void traceWarning(String message, Error error) {
        // Unlike the Exception overload, this one logs even when tracing is disabled.
        message += "\n\nError:\n" + getExceptionString(error);
        Log.w(sourceClass, message);
    }

    public void traceWarning(String message, Exception exception) {
        if (isEnabled) {
            message += "\n\nException:\n" + getExceptionString(exception);
            Log.w(sourceClass, message);
        }
    }

    // Verbose tracing is a no-op.
    public void trace(String message) {
    }

    @SuppressWarnings("SameParameterValue")
    public void traceProductionDebugLog(String message) {
        Log.i(sourceClass, message);
    }

    public void traceError(Exception error) {
        reportError(error, ErrorType.ERROR);
    }

    public void traceFatal(Throwable error) {
        reportError(error, ErrorType.FATAL);
    }

    private String getExceptionString(Throwable e) {
        // The stack trace is printed into an in-memory buffer and flushed before it is read back
        // as a string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        ps.flush();
        return baos.toString();
    }

    private void reportError(Throwable error, ErrorType errorType) {
        if (isEnabled) {
            String message = getExceptionString(error);
            Log.e(sourceClass, message);
        }

        // After Sense360Internal.stop resets the context, this is null, so errors are only logged
        // and not recorded.
        Context applicationContext = Sense360Internal.getApplicationContext();
        if (applicationContext != null) {
            QuinoaContext context = new QuinoaContext(applicationContext);
            ErrorSettings errorSettings = new ErrorSettings(new ConfigFileReader());
            // The level read from the config file decides whether errors of this type are
            // recorded.
            if (errorSettings.getLevel(context).isValid(errorType)) {
                ErrorManager errorManager = new ErrorManager(context);
                ErrorEvent errorEvent = errorManager.recordError(error, errorType);
                GeneralEventLogger.INSTANCE.log(new ErrorEventData(new Date(), errorEvent), false);
            }
        }
    }
}
