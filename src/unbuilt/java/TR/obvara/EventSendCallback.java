/*
 * Tracks how many event requests have failed since the last success, and clears the events cache
 * and resets that count when one succeeds. On exactly the third failure it sends one
 * fail_send_event through the app's event dispatcher, with this same instance as listener. Later
 * failures push the count past three, so no second report goes out until a success resets it.
 */
package TR.obvara;

import TR.core.AppState;
import TR.ixtero.EventDispatcher;
import TR.ixtero.EventListener;
import TR.requests.ApiRequest;
import TR.requests.EventRequest;
import TR.services.ContextServices;
import TR.calnovan.CacheStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Simple implementation for the EventListener.
 */
public class EventSendCallback implements EventListener
{
    /**
     * The number of failure requests.
     */
    public int failureCount;

    {
        failureCount = 0;
    }

    @Override
    public void onSuccess(ApiRequest request, JSONObject response)
    {
        // Storing null under the events cache key discards whatever was cached there.
        CacheStore.put("events_cache_key", (Serializable)null);
        failureCount = 0;

        AppState appState = AppState.instance;
        EventDispatcher dispatcher = (EventDispatcher)((ContextServices)appState.services.contextServices).eventDispatcher;
        Objects.requireNonNull(dispatcher);
    }

    @Override
    public void onFailure(ApiRequest request, Throwable error)
    {
        // Only onSuccess resets this count.
        failureCount++;

        // On the third failure, report the failure as an event.
        if (failureCount == 3)
        {
            AppState appState = AppState.instance;
            Event event = new SimpleEvent("fail_send_event", appState.sdkId).build();
            ArrayList<Event> events = new ArrayList<>();
            events.add(event);

            EventRequest eventRequest = new EventRequest("Events", events, this);
            ((EventDispatcher)((ContextServices)appState.services.contextServices).eventDispatcher).sendRequest(eventRequest);
        }
    }
}
