package com.talletec.featurepoints.ui.home

/** The MinoLin survey wall opened or closed: the progress bar that waited for it goes. */
class MinoLinUiUpdate(private val homeActivity: HomeActivity) : Runnable {

    override fun run() {
        homeActivity.hideProgressBar()
    }
}
