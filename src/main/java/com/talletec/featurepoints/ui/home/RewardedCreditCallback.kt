package com.talletec.featurepoints.ui.home

/** The user earned the rewarded ad's points: the status's first number is 1 (credited). */
class RewardedCreditCallback(task: OnCreateHeavyTasks) : PlayForPointsTrigger(task) {
    override fun status(): Runnable = PlayForPointsStatusRunnable(homeActivity, "1, 1")
}
