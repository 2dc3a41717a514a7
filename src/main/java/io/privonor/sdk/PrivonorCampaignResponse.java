package io.privonor.sdk;

import java.util.List;

/**
 * The partner apps of a campaign request and the promo event that runs, if any.
 */
public class PrivonorCampaignResponse {
    public final List<PrivonorPartnerApp> partnerApps;
    public final double rate;
    public final int coins;
    public final PrivonorPromoEvent promoEvent;

    public PrivonorCampaignResponse(List<PrivonorPartnerApp> partnerApps, double rate, int coins,
                                    PrivonorPromoEvent promoEvent) {
        this.partnerApps = partnerApps;
        this.rate = rate;
        this.coins = coins;
        this.promoEvent = promoEvent;
    }
}
