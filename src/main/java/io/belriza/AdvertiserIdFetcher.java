/*
 * Reads the device advertising id through the Play services client and turns it into an
 * AdvertiserIdResult. A usable id is also saved to the event storage, and the promise is resolved
 * with the result. The promise is never rejected. Any failure, including an id that is not a valid
 * UUID, is logged to storage and yields a result with no id and limited tracking off.
 */
package io.belriza;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class AdvertiserIdFetcher implements Task2<AdvertiserIdInfo> {
    public final Context context;
    public final EventStorage storage;

    public AdvertiserIdFetcher(Context context, EventStorage storage) {
        this.context = context;
        this.storage = storage;
    }

    @Override
    public void execute(Promise<AdvertiserIdInfo> promise) {
        AdvertiserIdInfo info;
        try {
            AdvertisingIdClient.Info googleInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String advertiserId = googleInfo.getId();
            boolean tracking = googleInfo.isLimitAdTrackingEnabled();
            // An all-zero id is treated as no id, and limited tracking is then reported as on.
            if ("00000000-0000-0000-0000-000000000000".equals(advertiserId)) {
                advertiserId = null;
                tracking = true;
            }
            info = new AdvertiserIdResult(advertiserId == null ? null : UUID.fromString(advertiserId), tracking);
        } catch (Throwable t) {
            storage.error("Failed to read advertiser id", t);
            info = new AdvertiserIdResult(null, false);
        }
        // setAdvertiserId is called only when an id was obtained, so a failed or zeroed read never
        // writes to storage.
        if (info.getAdvertiserId() != null) {
            storage.setAdvertiserId(info.getAdvertiserId());
        }
        promise.resolve(info);
    }

    public static class AdvertiserIdResult implements AdvertiserIdInfo {
        public final UUID advertiserId;
        public final boolean limitedAdTracking;

        public AdvertiserIdResult(UUID advertiserId, boolean limitedAdTracking) {
            this.advertiserId = advertiserId;
            this.limitedAdTracking = limitedAdTracking;
        }

        @Override
        public String getAdvertiserId() {
            return this.advertiserId == null ? null : this.advertiserId.toString();
        }

        @Override
        public boolean isLimitedAdTracking() {
            return this.limitedAdTracking;
        }
    }
}
