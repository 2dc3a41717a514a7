package com.talletec.featurepoints.ui.home

/**
 * An AdWaterfall callback that ends a play-for-points request: the progress bar goes and the page is
 * told the request's status (the Runnable that status() gives) on the UI thread.
 */
abstract class PlayForPointsTrigger(task: OnCreateHeavyTasks) : Runnable {

    val homeActivity: HomeActivity = task.homeActivity

    abstract fun status(): Runnable

    override fun run() {
        homeActivity.runOnUiThread {
            homeActivity.hideProgressBar()
            status().run()
        }
    }
}
