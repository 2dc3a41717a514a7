/*
 * Registers itself for the application's activity lifecycle callbacks as soon as it is
 * constructed, and stays registered until unregister is called from SdkCore.onDestroy. Each resume
 * passes the activity's current intent, which may be the same one again, to the SDK on the pool.
 * Every other lifecycle callback is left empty.
 */
package io.belriza

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/** Hands each resumed activity's intent to the SDK, so that a deep link that opened the app reaches it. */
class SdkContextService(private val sdk: SdkCore, context: Context) : Application.ActivityLifecycleCallbacks {
    /**
     * The callbacks are registered on the Application, so any Context will do. A cast failure
     * throws ClassCastException during construction.
     */
    private val application = context.applicationContext as Application

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun unregister() = application.unregisterActivityLifecycleCallbacks(this)

    override fun onActivityResumed(activity: Activity) {
        val intent = activity.intent ?: return
        // The work runs on the pool rather than the main thread. A refusal, such as after the pool
        // is shut down, goes to ResumeRejectionHandler.
        sdk.poolExecutor.execute({ sdk.onNewIntent(intent, true) }, ResumeRejectionHandler(sdk))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
