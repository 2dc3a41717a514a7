package com.talletec.featurepoints.ui.home

import com.tapr.sdk.SurveyListener

import java.util.Objects

/**
 * MinoLin survey wall listener that refreshes the UI and notifies the web page.
 */
class MinoLinListener(activity: HomeActivity) : SurveyListener {

    private var homeActivity: HomeActivity = activity

    /**
     * Callback method that is called whenever a SurveyWall is dismissed.
     */
    override fun onSurveyWallDismissed() {
        // UI refresh, availability check and page focus calls run in this order on dismissal.
        homeActivity.runOnUiThread(MinoLinUiUpdate(homeActivity))
        Objects.requireNonNull(homeActivity).canShowMinoLin()
        homeActivity.runOnUiThread(Runnable {
            // Page focus is restored after the wall closes through these two script calls.
            homeActivity.runJavascript("appFocus()")
            homeActivity.runJavascript("homeFocus()")
        })
    }

    /**
     * Callback method that is called whenever a SurveyWall is opened.
     */
    override fun onSurveyWallOpened() {
        homeActivity.runOnUiThread(MinoLinUiUpdate(homeActivity))
    }
}
