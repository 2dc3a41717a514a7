/*
 * Shows a rewarded ad from the activity's waterfall, which must already be set.
 */
package com.talletec.featurepoints.ui.home

class ShowRewardedAd(
    private val homeActivity: HomeActivity
) : Runnable {

    override fun run() {
        homeActivity.waterfall!!.showRewardedAd()
    }
}
