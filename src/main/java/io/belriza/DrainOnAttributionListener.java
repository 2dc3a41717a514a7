/*
 * Publishes the publisher's held-back events as soon as any attribution response arrives; the
 * response itself is ignored.
 */
package io.belriza;

final class DrainOnAttributionListener implements AttributionListener {
    private final EventPublisher publisher;

    DrainOnAttributionListener(EventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public final void onAttributionReceived(AttributionResponse attribution) {
        publisher.drainPendingEvents();
    }
}
