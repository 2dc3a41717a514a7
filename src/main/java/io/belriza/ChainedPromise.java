/*
 * Wraps a promise so that a side effect runs on resolve or reject, then forwards the same value or
 * throwable to the target.
 */
package io.belriza;

/** Runs a callback on each outcome before settling the target promise. */
public class ChainedPromise<T> implements Promise<T> {
    public interface Callback<V> {
        void call(V value);
    }

    public final Promise<T> target;
    public final Callback<T> onResolve;
    public final Callback<Throwable> onReject;

    public ChainedPromise(Promise<T> target, Callback<T> onResolve, Callback<Throwable> onReject) {
        this.target = target;
        this.onResolve = onResolve;
        this.onReject = onReject;
    }

    @Override
    public void resolve(T value) {
        // The callback runs first; if it throws, the target is never settled.
        onResolve.call(value);
        target.resolve(value);
    }

    @Override
    public void reject(Throwable throwable) {
        onReject.call(throwable);
        target.reject(throwable);
    }
}
