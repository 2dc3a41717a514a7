package com.talvato.android.quinoa.lib.errors;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.IOException;

/**
 * A request that fails for want of a network is only a warning; any other failure is an error.
 */
public class HttpExceptionHandler {
    public void handle(Tracer tracer, Exception exception) {
        if (exception instanceof IOException) {
            tracer.traceWarning("Request failed", exception);
        } else {
            tracer.traceError(exception);
        }
    }
}
