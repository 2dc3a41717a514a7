// Stand-in for the IronSource ad mediation SDK (an ad service, not rebuilt): it keeps the user id, the
// impression data listener and the rewarded video listener that the app hands it; no ads are served, so no
// impression is reported, a banner load answers "no ads to show" and no rewarded video is available.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public static volatile String userId;
    public static volatile ImpressionDataListener impressionDataListener;
    public static volatile RewardedVideoListener rewardedVideoListener;

    /** IronSource's "no ads to show" error code. */
    static final int NO_FILL = 606;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /** The ad request answers later, on the main thread: no ad to show. */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (banner.listener != null && !banner.destroyed)
                    banner.listener.onBannerAdLoadFailed(new IronSourceError(NO_FILL, "No ads to show"));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null)
            banner.destroyed = true;
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo(String placementName) {
    }
}
