/*
 * Adapts a main-looper Handler to ExecutorService, so execute, and the submit and invoke methods
 * that AbstractExecutorService builds on it, all run their tasks on the main thread.
 */
package io.privonor.core.net;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ExecutorService that posts every task to the main looper. It cannot be shut down.
 */
public class MainExecutor extends AbstractExecutorService {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }

    /**
     * Shutdown does nothing, and the state queries always report a running executor, so
     * awaitTermination returns false at once without waiting.
     */
    @Override
    public void shutdown() {
    }

    @Override
    public List<Runnable> shutdownNow() {
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return false;
    }
}
