package io.belriza;

/** Handle of a registered listener. */
public interface Subscription {
    void unsubscribe();
}
