/*
 * Turns a batch of pending events into one upload. It waits for the advertiser id and attribution
 * results, builds a PublishRequest, and passes it with the promise to the EventSender.
 */
package io.belriza;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class SendEventsTask implements Task2<JSONObject> {
    public final Context context;
    public final EventStorage storage;
    public final List<EventPublisher.PendingEvent> events;
    public final Future<AdvertiserIdInfo> advertiserIdFuture;
    public final String trackingId;
    public final String trackingProvider;
    public final Future<AttributionResponse> attributionFuture;
    public final BundleVersionReceiver bundleReceiver;
    public final EventSender sender;

    public SendEventsTask(Context context, EventStorage storage, List<EventPublisher.PendingEvent> events, Future<AdvertiserIdInfo> advertiserIdFuture, String trackingId, String trackingProvider, Future<AttributionResponse> attributionFuture, BundleVersionReceiver bundleReceiver, EventSender sender) {
        this.context = context;
        this.storage = storage;
        this.events = events;
        this.advertiserIdFuture = advertiserIdFuture;
        this.trackingId = trackingId;
        this.trackingProvider = trackingProvider;
        this.attributionFuture = attributionFuture;
        this.bundleReceiver = bundleReceiver;
        this.sender = sender;
    }

    @Override
    public void execute(Promise<JSONObject> promise) {
        try {
            // Both get() calls block until their futures complete. A failed future throws
            // ExecutionException, which the catch turns into a rejection.
            AdvertiserIdInfo advertiserId = advertiserIdFuture.get();
            String advertiser = advertiserId.getAdvertiserId();
            AttributionResponse attribution = attributionFuture.get();
            UUID userId = attribution.getUserId();
            UUID installId = attribution.getInstallId();
            PublishRequest request = EventPublisher.buildRequest(events, context, DeviceProbe.INSTANCE, advertiser, trackingId, trackingProvider, userId, installId, bundleReceiver);
            // A null user id or install id throws here and rejects the promise. On success, this
            // method does not settle the promise itself.
            sender.sendUserEvents(context, storage, request, advertiser, userId.toString(), installId.toString(), promise);
        } catch (Throwable t) {
            // Every failure, including a null advertiser or attribution result, is passed to
            // reject.
            promise.reject(t);
        }
    }
}
