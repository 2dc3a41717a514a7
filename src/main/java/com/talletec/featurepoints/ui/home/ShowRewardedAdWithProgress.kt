/*
 * Shows the progress bar, then a rewarded ad. A null waterfall leaves only the progress bar
 * showing.
 */
package com.talletec.featurepoints.ui.home

class ShowRewardedAdWithProgress(
    private val homeActivity: HomeActivity
) : Runnable {

    override fun run() {
        homeActivity.showProgressBar()
        homeActivity.waterfall?.showRewardedAd()
    }
}
