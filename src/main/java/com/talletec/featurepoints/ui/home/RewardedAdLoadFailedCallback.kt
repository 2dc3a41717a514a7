package com.talletec.featurepoints.ui.home

/** No network of the waterfall had a rewarded ad. */
class RewardedAdLoadFailedCallback(task: OnCreateHeavyTasks) : PlayForPointsTrigger(task) {
    override fun status(): Runnable = PlayForPointsRewardedLoadFailedStatus(this)
}
