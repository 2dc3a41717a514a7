package com.talletec.featurepoints.ui.home

/** The rewarded ad was watched and closed. */
class AdViewedCallback(task: OnCreateHeavyTasks) : PlayForPointsTrigger(task) {
    override fun status(): Runnable = PlayForPointsViewedStatus(this)
}
