package io.privonor.sdk;

/**
 * Told whether an init or an acceptance call succeeded.
 */
public interface PrivonorInitialisationListener {
    void onInitialisationSuccess();

    void onInitialisationError(PrivonorException exception);
}
