/*
 * A FutureTask whose get methods absorb interruption: the wait is abandoned, a warning is logged,
 * the thread's interrupt flag is restored and null is returned. Execution failures and timeouts
 * still reach the caller as their exceptions.
 */
package io.privonor.core.net;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoggingFuture<T> extends FutureTask<T> {
    private static final String LOG_TAG = "l";

    public LoggingFuture(Runnable runnable) {
        // In this Runnable form, a successful run completes with a null result.
        super(runnable, null);
        new AtomicBoolean(false);
    }

    public LoggingFuture(Callable<T> callable) {
        super(callable);
        new AtomicBoolean(false);
    }

    @Override
    public void done() {
    }

    @Override
    public T get() throws ExecutionException {
        T result = null;
        try {
            result = super.get();
        } catch (InterruptedException e) {
            Log.w(LOG_TAG, "future.get() Interrupted on Thread " + Thread.currentThread().getName());
            // Catching InterruptedException clears the interrupt flag, so it is set again here. A
            // caller can only tell this null apart from a real null result by checking the
            // thread's interrupt state.
            Thread.currentThread().interrupt();
        }
        return result;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
        T result = null;
        try {
            result = super.get(timeout, unit);
        } catch (InterruptedException e) {
            Log.w(LOG_TAG, "future.get() Interrupted on Thread " + Thread.currentThread().getName());
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
