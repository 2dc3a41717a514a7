/*
 * Future adapter that takes its cancellation and completion state straight from the upstream
 * Future and converts only the value. The mapper is applied when a get call returns.
 */
package io.belriza;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A Future whose value is the upstream Future's value passed through a mapper. */
public class MappingPromise<T, V> implements Future<V> {
    public interface Mapper<T, V> {
        V map(T value);
    }

    public final Future<T> upstream;
    public final Mapper<T, V> mapper;

    public MappingPromise(Future<T> upstream, Mapper<T, V> mapper) {
        this.upstream = upstream;
        this.mapper = mapper;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling the adapter cancels the upstream task itself.
        return upstream.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return upstream.isCancelled();
    }

    @Override
    public boolean isDone() {
        return upstream.isDone();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        // The mapper runs anew on every get call, on the calling thread, and nothing caches its
        // result. A RuntimeException from the mapper reaches the caller as is, not wrapped in
        // ExecutionException.
        return mapper.map(upstream.get());
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The timeout bounds only the wait for upstream; the time spent mapping is not counted
        // against it.
        return mapper.map(upstream.get(timeout, unit));
    }
}
