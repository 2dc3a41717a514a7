package com.talvato.android.quinoa.lib.errors;

import com.talvato.android.quinoa.lib.Tracer;

public final class TopLevelExceptionHandlerHelper {
    private TopLevelExceptionHandlerHelper() {
    }

    /**
     * Makes {@link ExceptionHandler} the handler of uncaught exceptions, unless it already is.
     */
    public static void createTopLevelExceptionHandler() {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(new Tracer(ExceptionHandler.TAG)));
        }
    }
}
