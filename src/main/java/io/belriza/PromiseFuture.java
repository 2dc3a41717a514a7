package io.belriza;

import java.util.concurrent.FutureTask;

/** A Future that is completed through its Promise side. */
public class PromiseFuture<T> extends FutureTask<T> implements Promise<T> {
    public PromiseFuture() {
        super(() -> null);
    }

    @Override
    public void resolve(T value) {
        set(value);
    }

    @Override
    public void reject(Throwable throwable) {
        setException(throwable);
    }
}
