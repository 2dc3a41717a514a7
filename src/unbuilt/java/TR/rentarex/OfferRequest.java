/*
 * Loads offers from a URL through the shared queue, and can instead serve a result from an
 * in-memory map keyed by URL when the caller allows it and the URL is present. It also holds
 * mutable fields (current request, rewards, placement id and custom parameters) for other code to
 * read or set.
 */
package TR.rentarex;

import TR.ixtero.ContextHolder;
import TR.callback.Callback2;
import TR.api.Request2;
import TR.api.UrlRequest;
import TR.model.Offer;
import TR.model.Reward2;

import com.tapr.sdk.PlacementCustomParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferRequest extends BaseRequest<Offer> {
    public final ContextHolder queue;
    public Map<String, Offer> cache = new HashMap();
    public UrlRequest currentRequest;
    public List<Reward2> rewards = new ArrayList();
    public String placementId;
    public PlacementCustomParameters customParameters = new PlacementCustomParameters();

    public OfferRequest(ContextHolder requestQueue) {
        super(Offer.class);
        this.queue = requestQueue;
    }

    public void loadOffers(String url, Callback2<Offer> callback, boolean useCache) {
        Request2 urlRequest = new UrlRequest(url, new JsonCallbackAdapter(this, callback));
        // Caching is turned off on the request itself; the only reuse is the map lookup below.
        urlRequest.shouldCache = false;
        if (useCache && this.cache.containsKey(url)) {
            // On a cache hit, onSuccess is called directly on the caller's thread, bypassing JSON
            // parsing and the adapter's exception guard, so an exception thrown by the callback
            // reaches the caller.
            callback.onSuccess(urlRequest, this.cache.get(url));
        } else {
            this.queue.enqueue(urlRequest);
        }
    }
}
