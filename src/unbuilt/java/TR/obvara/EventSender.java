package TR.obvara;

import TR.core.AppState;
import TR.ixtero.EventDispatcher;
import TR.requests.EventRequest;
import TR.calnovan.CacheStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to cache and send events.
 */
public class EventSender
{
    /**
     * The event dispatcher.
     */
    public final EventDispatcher dispatcher;

    /**
     * Constructor to initialize the class fields.
     *
     * @param dispatcher the event dispatcher.
     */
    public EventSender(EventDispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    /**
     * Checks the events cache and sends the event; when more than 20 requests
     * are cached, the cache is cleared and a clean_cache event is sent instead.
     *
     * @param event the event.
     */
    public void submitEvent(Event event)
    {
        List cache = CacheStore
            .get("TR Event Requests Key", ArrayList.class);

        if (cache != null && cache.size() > 20)
        {
            CacheStore.put("TR Event Requests Key", (Serializable)null);

            AppState appState = AppState.instance;
            event = new SimpleEvent("clean_cache", appState.sdkId).build();
        }

        dispatchEvent(event);
    }

    /**
     * Sends an event request to the server.
     *
     * @param event the event.
     */
    public void dispatchEvent(Event event)
    {
        ArrayList<Event> events = new ArrayList<>();

        if (event != null)
        {
            events.add(event);

            EventRequest eventRequest = new EventRequest("Events", events, new EventSendCallback());
            dispatcher.sendRequest(eventRequest);
        }
    }
}
