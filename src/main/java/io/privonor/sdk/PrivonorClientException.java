package io.privonor.sdk;

/**
 * A failure on this side: bad arguments, an unexpected answer or a request that could not be made.
 */
public class PrivonorClientException extends PrivonorException {
    public PrivonorClientException(String message) {
        super(message);
    }

    public PrivonorClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
