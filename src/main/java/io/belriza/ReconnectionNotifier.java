/*
 * Lets callers register a callback to run on reconnection and get a Subscription back.
 */
package io.belriza;

public interface ReconnectionNotifier {
    Subscription registerOnReconnected(Runnable callback);
}
