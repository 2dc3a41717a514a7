/*
 * Creates a standard-size IronSource banner, stores it on the activity, adds it to the banner
 * container, makes the container visible and starts loading. A successful load shows the banner. A
 * failed load empties the container on the UI thread but leaves the container itself visible.
 */
package com.talletec.featurepoints.ui.home

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout

import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.talletec.featurepoints.R

class IronSourceBannerLoader(
    private val homeActivity: HomeActivity,
    private val activity: HomeActivity
) : Runnable {

    override fun run() {
        // The banner is kept on homeActivity so IronSourceBannerDestroyer can later destroy this
        // same instance.
        homeActivity.banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
        val frameLayout = homeActivity.findViewById<FrameLayout>(R.id.bannerContainer)!!
        frameLayout.visibility = View.VISIBLE
        val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // Index 0 places the banner before any existing children. Its width fills the container
        // and its height wraps the ad.
        frameLayout.addView(homeActivity.banner, 0, layoutParams)
        homeActivity.banner.setBannerListener(object : BannerListener {
            override fun onBannerAdClicked() {}
            override fun onBannerAdLeftApplication() {}
            override fun onBannerAdScreenDismissed() {}
            override fun onBannerAdScreenPresented() {}
            override fun onBannerAdLoaded() {
                homeActivity.banner.visibility = View.VISIBLE
            }

            override fun onBannerAdLoadFailed(ironSourceError: IronSourceError) {
                // The failure is moved to the UI thread before any views are touched.
                homeActivity.runOnUiThread {
                    frameLayout.removeAllViews()
                }
            }
        })
        IronSource.loadBanner(homeActivity.banner)
    }
}
