/*
 * Obtains a signed IP claim for a claim source. It reads the network type and the hashed
 * advertiser ID, asks the EventSender for the claim, and resolves the given promise with the claim
 * value. Along the way it publishes the source's duration metric, tagged with the network type,
 * and logs the claim's ip and type. Any exception thrown before the request is issued rejects the
 * promise.
 */
package io.belriza;

import common.claims.IpClaim;

import android.content.Context;

import java.util.concurrent.Future;

public class IpClaimTask implements Task2<String> {
    public final Context context;
    public final Future<AdvertiserIdInfo> advertiserIdFuture;
    public final EventSender eventSender;
    public final Logger logger;
    public final ClaimSource source;

    public IpClaimTask(Context context, Future<AdvertiserIdInfo>  advertiserIdFuture,
                EventSender eventSender, Logger logger, ClaimSource source) {
        this.context = context;
        this.advertiserIdFuture = advertiserIdFuture;
        this.eventSender = eventSender;
        this.logger = logger;
        this.source = source;
    }

    @Override
    public void execute(Promise<String> output) {
        try {
            final NetworkType network = DeviceProbe.INSTANCE.getNetworkType(context);
            final long started = System.currentTimeMillis();
            // Blocks until the advertiser ID future completes; a failure there is caught below and
            // rejects the output.
            final String hashedGaid = advertiserIdFuture.get().getAdvertiserId();
            eventSender.getSignedIpClaim(context, logger, source, hashedGaid, new PromiseTask<>(output, response -> {
                // The callback turns the response into an IpClaim and returns its value as the
                // task result.
                IpClaim ipClaim = new IpClaim(response);
                // The duration runs from before the advertiser ID wait until the response arrives,
                // so it includes that wait.
                long duration = System.currentTimeMillis() - started;
                LoggerFieldsBuilder extra = new DefaultLoggerFieldsBuilder()
                        .with("Network", network.toString());
                logger.publishMetric(source.getClaimDurationMetric(), duration, extra);
                logger.debug("Got IP claim", new DefaultLoggerFieldsBuilder()
                        .with("ip", ipClaim.ip)
                        .with("type", ipClaim.type));
                return ipClaim.value;
            }));
        } catch (Exception e) {
            output.reject(e);
        }
    }
}
