package io.privonor.sdk;

/**
 * Raised by calls that need Privonor.init (or the protection init) to have succeeded first.
 */
public class PrivonorNotInitializedException extends PrivonorException {
    public PrivonorNotInitializedException(String message) {
        super(message);
    }
}
