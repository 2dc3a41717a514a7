package com.ironsource.mediationsdk;

// Stand-in for IronSource's banner view (an ad service's SDK that can't be had here): an empty view that
// IronSource.loadBanner answers with no ad.

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {

    BannerListener listener;
    boolean destroyed;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
