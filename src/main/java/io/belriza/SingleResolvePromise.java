/*
 * Wraps a promise so that only the first resolve or reject call reaches it. Both methods share one
 * atomic flag flipped by compareAndSet, so later calls, or calls racing from any thread, are
 * silently dropped.
 */
package io.belriza;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleResolvePromise<T, E> implements Promise<T> {

    public final Promise<T> delegate;
    public final AtomicBoolean resolved;

    public SingleResolvePromise(Promise<T> delegate) {
        this.delegate = delegate;
        this.resolved = new AtomicBoolean(false);
    }

    @Override
    public void reject(Throwable throwable) {
        if (resolved.compareAndSet(false, true)) {
            delegate.reject(throwable);
        }
    }

    @Override
    public void resolve(T value) {
        if (resolved.compareAndSet(false, true)) {
            delegate.resolve(value);
        }
    }
}
