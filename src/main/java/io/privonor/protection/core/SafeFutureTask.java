/*
 * FutureTask whose get methods never throw InterruptedException: an interrupt while waiting
 * returns null and sets the thread's interrupt flag again. ExecutorProvider.execute runs the task
 * and then calls get on the same thread, so there get returns at once. done is overridden with an
 * empty body.
 */
package io.privonor.protection.core;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SafeFutureTask<T> extends FutureTask<T> {
    final private AtomicBoolean isCanceled = new AtomicBoolean(false);

    public SafeFutureTask(Callable<T> callable) {
        super(callable);
    }

    public SafeFutureTask(Runnable runnable) {
        super(runnable, null);
    }

    @Override
    public T get() throws ExecutionException {
        try {
            return super.get();
        } catch (InterruptedException e) {
            Thread.currentThread().getName();
            // Restoring the flag lets code higher up the thread see the interrupt; callers cannot
            // tell this null apart from a null result.
            Thread.currentThread().interrupt();

        }
        return null;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
        try {
            return super.get(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().getName();
            Thread.currentThread().interrupt();

        }
        return null;
    }

    @Override
    public void done() {
    }
}
