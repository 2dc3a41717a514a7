package io.belriza;

/**
 * Decides per error whether to give up and how long to wait before the next attempt.
 */
public interface RetryPolicy {
    /**
     * Returns true, if an retry attempt should be aborted.
     * @param error the error that occurred
     * @return true if the request should be aborted, false otherwise
     */
    boolean unrecoverable(Throwable error);

    /**
     * Returns the wait time in case a retry attempt should be made.
     * @param error the error that occurred
     * @return the wait time
     */
    default double waitTime(Throwable error) { return 0; }
}
