/*
 * Request type whose responses are parsed into TrackingResponse; it holds the queue its requests
 * are enqueued on.
 */
package TR.rentarex;

import TR.ixtero.ContextHolder;
import TR.model.TrackingResponse;

public class EventRequest extends BaseRequest<TrackingResponse> {
    public ContextHolder queue;

    public EventRequest(ContextHolder requestQueue) {
        super(TrackingResponse.class);
        this.queue = requestQueue;
    }
}
