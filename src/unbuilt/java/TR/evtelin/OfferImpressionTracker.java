/*
 * Queues an AppRequest on the OfferService's queue and logs whether it succeeded or failed.
 * Responses pass through JsonCallbackAdapter, which parses the JSON into the service's response
 * type before calling the callback, and reports exceptions instead of rethrowing them.
 */
package TR.evtelin;

import TR.callback.Callback2;
import TR.api.AppRequest;
import TR.api.Request2;
import TR.model.AppOfferResult;
import TR.model.AppRequestParams;
import TR.model.Offer;
import TR.rentarex.JsonCallbackAdapter;
import TR.rentarex.OfferService;
import TR.calnovan.Logger;

public class OfferImpressionTracker {
    public final OfferService offerService;

    public OfferImpressionTracker(OfferService offerService) {
        this.offerService = offerService;
    }

    public void trackOfferImpression(Offer offer) {
        Callback2 callback = new Callback2<AppOfferResult>() {
            @Override
            public void onSuccess(Request2 request2, AppOfferResult appOfferResult) {
                Logger.debug("a", "app offers impression");
            }

            @Override
            public void onError(Request2 request2, Throwable th) {
                // The first format field is empty, so the logged text starts with a space before
                // the throwable's message.
                Logger.error("a", String.format("%s %s", "", th.getLocalizedMessage()));
            }
        };
        OfferService service = this.offerService;
        // Every request parameter is a constant: zeros, empty strings and false flags.
        AppRequest appRequest = new AppRequest(new AppRequestParams(0, "", false, "", false), new JsonCallbackAdapter(service, callback));
        service.queue.enqueue(appRequest);
    }
}
