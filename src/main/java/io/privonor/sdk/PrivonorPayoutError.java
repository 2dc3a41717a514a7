package io.privonor.sdk;

/**
 * The reason a request failed, handed to its listener.
 */
public class PrivonorPayoutError {
    public final PrivonorException exception;

    public PrivonorPayoutError(PrivonorException exception) {
        this.exception = exception;
    }
}
