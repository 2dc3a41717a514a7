package io.privonor.sdk;

/**
 * Told the outcome of a usage permission request.
 */
public interface PrivonorUsageManagerCallback {
    void onUsagePermissionAccepted();

    void onUsagePermissionError(PrivonorException exception);
}
