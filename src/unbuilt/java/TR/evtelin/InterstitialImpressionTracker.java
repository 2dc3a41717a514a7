/*
 * Queues a tracking event as an InterstitialEvent on its InterstitialRequest's queue and logs the
 * outcome. The JsonCallbackAdapter first parses the JSON response into the request's response type
 * and only then calls onSuccess, so a parse failure reaches onError instead.
 */
package TR.evtelin;

import TR.callback.Callback2;
import TR.api.InterstitialEvent;
import TR.api.Request2;
import TR.api.TrackingEvent;
import TR.model.Interstitial;
import TR.rentarex.InterstitialRequest;
import TR.rentarex.JsonCallbackAdapter;
import TR.calnovan.Logger;

public class InterstitialImpressionTracker {
    public final InterstitialRequest service;

    public InterstitialImpressionTracker(InterstitialRequest interstitialRequest) {
        this.service = interstitialRequest;
    }

    public void trackInterstitialImpression(TrackingEvent trackingEvent) {
        // The callback only logs. It captures trackingEvent so that both messages include the
        // event's value.
        Callback2 callback = new Callback2<Interstitial>() {
            @Override
            public void onSuccess(Request2 request2, Interstitial interstitial) {
                Logger.debug("a", "Interstitial event impression" + trackingEvent.value);
            }

            @Override
            public void onError(Request2 request2, Throwable th) {
                Logger.error("a", String.format("%s %s", trackingEvent.value, th.getLocalizedMessage()));
            }
        };
        InterstitialRequest interstitialRequest = this.service;
        // Nothing is sent directly here; the event goes through the shared queue, and the adapter
        // reports any exception the callback throws rather than passing it on.
        interstitialRequest.queue.enqueue(new InterstitialEvent(trackingEvent, new JsonCallbackAdapter(interstitialRequest, callback)));
    }
}
