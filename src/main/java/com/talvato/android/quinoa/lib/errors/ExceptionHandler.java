/*
 * Serves as a thread's uncaught exception handler: it traces the throwable as fatal, then kills
 * the current process and calls System.exit(1).
 */
package com.talvato.android.quinoa.lib.errors;

import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.Tracer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "ExceptionHandler";

    private final Tracer tracer;

    public ExceptionHandler(Tracer tracer) {
        this.tracer = tracer;
    }

    @java.lang.Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            tracer.traceFatal(ex);
            killProcess();
            exit();
        } catch (Throwable t) {
            tracer.traceFatal(t);
        }
    }

    //for slipping in tests
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //for slipping in tests
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void exit() {
        System.exit(1);
    }
}
