package com.talletec.featurepoints.utils;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.talletec.featurepoints.data.network.api.AccountApi;
import com.talletec.featurepoints.data.network.models.WaterfallPayload;
import com.talletec.featurepoints.data.network.responses.WaterfallResponse;
import com.talletec.featurepoints.data.network.retrofit.RetrofitClient;

/**
 * The ad networks to ask for an ad, in the order that the server's waterfall_payload gives
 * (WaterfallPayload), for the activity that shows them. Made off the main thread: it fetches the payload.
 * The callbacks tell how a request ended; IronSource's rewarded video listener calls the credit, viewed
 * and load-failed ones.
 */
public class AdWaterfall {

    public Runnable rewarded_credit_cl;
    public Runnable ad_viewed_cl;
    public Runnable ad_load_failed_cl;
    public Runnable rewarded_ad_load_failed_cl;

    private WaterfallPayload payload;

    public AdWaterfall(Activity activity) {
        try {
            Object body = RetrofitClient.getRetrofitClient().create(AccountApi.class).waterfallPayload().execute().body();
            Gson gson = new Gson();
            payload = gson.fromJson(gson.toJsonTree(body), WaterfallResponse.class).getData();
        } catch (Exception e) {
            Log.e("AdWaterfall", "No waterfall: " + e);
        }
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                if (rewarded_credit_cl != null)
                    rewarded_credit_cl.run();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (ad_viewed_cl != null)
                    ad_viewed_cl.run();
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                if (ad_load_failed_cl != null)
                    ad_load_failed_cl.run();
            }
        });
    }

    /** Shows the rewarded ad of the first network in the waterfall that has one. */
    public void showRewardedAd() {
        if (payload != null && payload.rewarded != null) {
            for (WaterfallPayload.WaterfallDroplet droplet : payload.rewarded) {
                if ("ironsource".equalsIgnoreCase(droplet.network_name) && IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo(droplet.zone_key);
                    return;
                }
            }
        }
        if (rewarded_ad_load_failed_cl != null)
            rewarded_ad_load_failed_cl.run();
    }
}
