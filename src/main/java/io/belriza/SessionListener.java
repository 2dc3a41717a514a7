package io.belriza;

/**
 * Lifecycle callbacks default to doing nothing; only getLastSessionId must be implemented.
 */
public interface SessionListener {
    default void onPause() {}

    default void onResume() {}

    default void shutdown(SdkCore core) {}

    /**
     * @return the ID of the last session
     */
    String getLastSessionId(SdkCore core);
}
