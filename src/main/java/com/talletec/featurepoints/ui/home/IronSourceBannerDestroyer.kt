/*
 * Destroys the activity's current IronSource banner and hides the banner container. The container
 * stays in the layout because it is made invisible, not gone.
 */
package com.talletec.featurepoints.ui.home

import android.view.View
import android.widget.FrameLayout

import com.ironsource.mediationsdk.IronSource
import com.talletec.featurepoints.R

class IronSourceBannerDestroyer(
    val homeActivity: HomeActivity
) : Runnable {

    override fun run() {
        val frameLayout = homeActivity.findViewById<FrameLayout>(R.id.bannerContainer)!!
        IronSource.destroyBanner(homeActivity.banner)
        frameLayout.visibility = View.INVISIBLE
    }
}
