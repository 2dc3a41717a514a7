package com.talletec.featurepoints.ui.home

/** A network of the waterfall failed to load or show its ad. */
class AdLoadFailedCallback(task: OnCreateHeavyTasks) : PlayForPointsTrigger(task) {
    override fun status(): Runnable = PlayForPointsLoadFailedStatus(this)
}
