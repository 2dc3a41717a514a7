/*
 * Request type whose responses are parsed into Interstitial; trackers enqueue events on its public
 * queue.
 */
package TR.rentarex;

import TR.ixtero.ContextHolder;
import TR.model.Interstitial;

public class InterstitialRequest extends BaseRequest<Interstitial> {
    public ContextHolder queue;

    public InterstitialRequest(ContextHolder requestQueue) {
        super(Interstitial.class);
        this.queue = requestQueue;
    }
}
