/*
 * Callbacks for app start and stop, plus a duration measure per event.
 */
package io.belriza;

public interface AppLifecycleListener
{
    void handleAppStart();
    void handleAppStop();

    double measureDuration(PublishableUserEvent event);
}
