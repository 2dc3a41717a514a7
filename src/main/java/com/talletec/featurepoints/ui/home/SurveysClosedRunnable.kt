package com.talletec.featurepoints.ui.home

/** The CytaTro survey screen closed: the page gets focus back. */
class SurveysClosedRunnable(private val task: OnCreateHeavyTasks) : Runnable {

    override fun run() {
        task.homeActivity.runJavascript("appFocus()")
        task.homeActivity.runJavascript("homeFocus()")
    }
}
