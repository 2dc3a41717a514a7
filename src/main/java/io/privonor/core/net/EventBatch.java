/*
 * Snapshots a collection of breadcrumbs and serializes it as a JSON object whose values key holds
 * the array.
 */
package io.privonor.core.net;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBatch implements JsonObjectConvertible {

    public final Collection<Breadcrumb> events;

    public EventBatch(Collection<Breadcrumb> events) {
        // Copying into a new list means later changes to the caller's collection do not reach the
        // batch; a null argument throws.
        this.events = new ArrayList<>();
        this.events.addAll(events);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .put("values", SentryReporter.collectionToJsonArray(events));
    }
}
