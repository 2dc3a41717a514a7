package io.privonor.core.net;

/**
 * Receives the result of an asynchronous request.
 */
public interface Callback2 {
    void onSuccess(HttpResult result);

    void onError(Exception e);
}
