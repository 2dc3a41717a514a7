package io.privonor.sdk;

/**
 * The reason a request failed, handed to its listener.
 */
public class PrivonorRewardResponseError {
    public final PrivonorException exception;

    public PrivonorRewardResponseError(PrivonorException exception) {
        this.exception = exception;
    }
}
