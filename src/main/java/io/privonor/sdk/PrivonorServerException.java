package io.privonor.sdk;

/**
 * The server answered with an error.
 */
public class PrivonorServerException extends PrivonorException {
    public PrivonorServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
