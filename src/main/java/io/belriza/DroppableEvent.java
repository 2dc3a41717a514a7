/*
 * Declares an event's name and dimensions, and how it logs being dropped for a reason.
 */
package io.belriza;

import org.json.JSONObject;

public interface DroppableEvent {
    String getName();
    JSONObject getDimensions();
    void logDroppedDatum(String reason, Logger logger);
}
