package io.privonor.sdk;

/**
 * Names the logger of the error reports (SentryEvent sends this class's name).
 */
public final class Sentry {
    private Sentry() {
    }
}
