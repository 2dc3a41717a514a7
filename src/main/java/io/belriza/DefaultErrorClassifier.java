/*
 * Decides whether an error is unrecoverable, returning true for errors that repeating the request
 * cannot fix.
 */
package io.belriza;

import org.json.JSONException;

public class DefaultErrorClassifier implements RetryPolicy {
    public static final RetryPolicy INSTANCE = new DefaultErrorClassifier();

    public static RetryPolicy getInstance() {
        return INSTANCE;
    }

    /**
     * Checks run in this order, so an HttpRequestException counts as recoverable even if its cause
     * is a JSONException. A RuntimeException wrapping a JSONException has no match itself, so the
     * method follows its cause and returns true.
     */
    @Override
    public boolean unrecoverable(final Throwable throwable) {
        if (throwable instanceof ApiException2) {
            return true;
        }

        if (throwable instanceof HttpRequestException) {
            return false;
        }

        if (throwable instanceof JSONException) {
            return true;
        }

        // Otherwise classify by the wrapped cause
        final Throwable cause = throwable.getCause();
        if (cause != null) {
            return unrecoverable(cause);
        }

        return false;
    }
}
