/*
 * A Future already completed with an error: it reports done and not cancelled, refuses
 * cancellation, and both get variants throw at once the same ExecutionException wrapping the given
 * error, ignoring any timeout.
 */
package io.belriza;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class FailedFuture<V> implements Future<V> {
    public final ExecutionException exception;

    public FailedFuture(Throwable error) {
        exception = new ExecutionException(error);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() throws ExecutionException {
        throw exception;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        throw exception;
    }
}
