package io.privonor.protection;

import io.privonor.protection.core.Listener;

/**
 * Listener that carries the callback a protection request reports to.
 */
public class CallbackHolder implements Listener {
    public final Callback callback;

    public CallbackHolder(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSuccess();

        void onError(Exception e);
    }
}
