package io.belriza;

/** Receives the result of an asynchronous task: exactly one of resolve or reject is meant to be called. */
public interface Promise<T> {
    void resolve(T value);

    void reject(Throwable throwable);
}
