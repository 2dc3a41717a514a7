package io.privonor.sdk;

/**
 * Raised when the SDK cannot do what it was asked.
 */
public class PrivonorException extends Exception {
    public PrivonorException(String message) {
        super(message);
    }

    public PrivonorException(Throwable cause) {
        super(cause);
    }

    public PrivonorException(String message, Throwable cause) {
        super(message, cause);
    }
}
