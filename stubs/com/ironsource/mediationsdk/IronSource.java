package com.ironsource.mediationsdk;

// Stand-in for IronSource's mediation SDK (an ad service that can't be had here): it answers as the service
// does when it has no ad to offer. Only the members that the project calls are here.

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class IronSource {

    /** IronSource's "no ads to show" error code. */
    static final int NO_FILL = 606;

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
