/*
 * Carries two ordered arrays of ad-network entries, one for interstitial and one for rewarded
 * placements. Each entry names a network, gives its app and zone keys, and sets how many times it
 * shows per round.
 */
package com.talletec.featurepoints.data.network.models;

import com.google.gson.annotations.SerializedName;

public class WaterfallPayload {
    @SerializedName("interstitial")
    public final WaterfallDroplet[] interstitial;
    @SerializedName("rewarded")
    public final WaterfallDroplet[] rewarded;

    public WaterfallPayload(WaterfallDroplet[] interstitial, WaterfallDroplet[] rewarded) {
        this.interstitial = interstitial;
        this.rewarded = rewarded;
    }

    /**
     * This is an inner, non-static class, so each WaterfallDroplet is tied to an enclosing
     * WaterfallPayload, and building one directly needs an outer instance.
     */
    public class WaterfallDroplet {
        @SerializedName("network_name")
        public final String network_name;
        @SerializedName("app_key")
        public final String app_key;
        @SerializedName("zone_key")
        public final String zone_key;
        @SerializedName("shows_per_round")
        public final int shows_per_round;

        public WaterfallDroplet(String network_name, String app_key, String zone_key, int shows_per_round) {
            this.network_name = network_name;
            this.app_key = app_key;
            this.zone_key = zone_key;
            this.shows_per_round = shows_per_round;
        }
    }
}
