package com.minolin.tapsdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.utils.LogUtils
import java.lang.ref.WeakReference

internal class TRAppLifecycleObserver(
  internal var dialog: Dialog?
) : DefaultLifecycleObserver,
  ComponentCallbacks2,
  Application.ActivityLifecycleCallbacks {
  private var activityRef: WeakReference<Activity>? = null
  private var shouldShowDialog: Boolean = false
  private val TAG = "TRAppLifecycleObserver"
  private var initializingActivityName: String = ""

  /**
   * Gets the current activity reference, if it still exists.
   */
  internal val activity: Activity?
    get() = activityRef?.get()

  /**
   * Unregisters the current activity reference and the dialog from the lifecycle observer.
   * If the dialog was being shown, sets [shouldShowDialog] to true and, if [isDestroyed] is true, dismisses it.
   * If the activity is the current one and is finishing, the activity reference and dialog are cleared.
   *
   * @param activity The activity to unregister.
   */
  private fun unregister(
    activity: Activity,
    isDestroyed: Boolean = false
  ) {
    // A dialog visible at pause, stop or destroy is flagged for re-show; only on destroy, or when
    // the current activity is finishing, is it also dismissed, since its window dies with the activity.
    if (dialog?.isShowing == true) {
      shouldShowDialog = true
      if (isDestroyed) {
        dialog?.dismiss()
      }
    }
    // Compares against the observer held by MinoLin, not this instance, so an observer that is
    // not the registered one never clears its own state here.
    val isCurrentActivity = (MinoLin.lifecycleObserver?.activity == activity)
    // References are dropped only when the current activity is finishing; a pause or stop for
    // rotation keeps the dialog so it can be shown again.
    if (isCurrentActivity && activity.isFinishing) {
      activityRef = null
      dialog?.dismiss()
      dialog = null
    }
  }

  /**
   * Clears the current dialog instance.
   * This method cancels and nullifies the dialog if it exists.
   */
  internal fun clearDialog() {
    // Cancel runs before the field is nulled; cancel may fire cancel listeners that still read
    // this dialog.
    dialog?.run {
      cancel()
      dialog = null
    }
  }

  /**
   * Called when an activity is created.
   * Registers the activity and restores the dialog state if necessary.
   *
   * @param activity The activity being created.
   * @param savedInstanceState The saved instance state, if available.
   */
  override fun onActivityCreated(
    activity: Activity,
    savedInstanceState: Bundle?
  ) {
    LogUtils.d(TAG, "onActivityCreated: ${activity::class.java.simpleName}")
    registerActivity(activity)
    MinoLin.run {
      orchestrator?.sendSdkSecret()
      // The flag saved under "dialog_state" overrides the in-memory value only when a bundle
      // exists, i.e. on re-creation after a config change or process kill.
      savedInstanceState?.let {
        shouldShowDialog = it.getBoolean("dialog_state", false)
      }

      // Refresh dialog dimensions when the dialog has to be restored
      if (shouldShowDialog) {
        // The old dialog is dismissed and rebuilt with current dimensions; clearing the flag
        // afterwards stops onActivityResumed from showing it a second time.
        dialog?.let {
          // Dismiss the old dialog
          it.dismiss()

          // Refresh with updated dimensions
          refreshDialogDimensions(it, object : TRErrorCallback {
            override fun onMinoLinDidError(trError: TRError) {
              LogUtils.e(TAG, "Error refreshing dialog dimensions: ${trError.message}")
            }
          })

          shouldShowDialog = false
        }
      }
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
  }

  /**
   * Called when an activity is destroyed.
   * Unregisters the activity from the lifecycle observer.
   *
   * @param activity The activity being destroyed.
   */
  override fun onActivityDestroyed(activity: Activity) {
    LogUtils.d(TAG, "onActivityDestroyed: ${activity::class.java.simpleName}")
    // Matching is by simple class name, so any activity of the same class as the last registered
    // one triggers cleanup, and registerActivity overwrites this name on every start, create and
    // resume.
    if (activity::class.java.simpleName == initializingActivityName) {
      MinoLin.orchestrator?.cleanup()
    }

    unregister(activity, true)
  }

  /**
   * Called when an activity is paused.
   * Unregisters the activity from the lifecycle observer.
   *
   * @param activity The activity being paused.
   */
  override fun onActivityPaused(activity: Activity) {
    LogUtils.d(TAG, "onActivityPaused: ${activity::class.java.simpleName}")

    unregister(activity)
  }

  /**
   * Called when an activity is resumed.
   * Registers the activity and shows the dialog if required.
   *
   * @param activity The activity being resumed.
   */
  override fun onActivityResumed(activity: Activity) {
    LogUtils.d(TAG, "onActivityResumed: ${activity::class.java.simpleName}")
    registerActivity(activity)

    // Showing on a finishing or destroyed activity would throw a bad-token window error, hence
    // both checks.
    if (shouldShowDialog && dialog != null && !activity.isFinishing && !activity.isDestroyed) {
      dialog?.show()
      shouldShowDialog = false
    }
  }

  /**
   * Saves the current state of the dialog into the activity's saved instance state.
   *
   * @param activity The activity being saved.
   * @param outState The bundle to save the state to.
   */
  override fun onActivitySaveInstanceState(
    activity: Activity,
    outState: Bundle
  ) {
    LogUtils.d(TAG, "onActivitySaveInstanceState: ${activity::class.java.simpleName}")
    // Saves the pending flag, not dialog.isShowing; unregister has already set it on pause or stop
    // if the dialog was visible.
    outState.putBoolean("dialog_state", shouldShowDialog)
  }

  /**
   * Called when an activity is started.
   * Registers the activity.
   *
   * @param activity The activity being started.
   */
  override fun onActivityStarted(activity: Activity) {
    LogUtils.d(TAG, "onActivityStarted: ${activity::class.java.simpleName}")
    registerActivity(activity)
  }

  /**
   * Called when an activity is stopped.
   * Unregisters the activity.
   *
   * @param activity The activity being stopped.
   */
  override fun onActivityStopped(activity: Activity) {
    LogUtils.d(TAG, "onActivityStopped: ${activity::class.java.simpleName}")

    unregister(activity)
  }

  /**
   * Called when the observed lifecycle is destroyed.
   */
  override fun onDestroy(owner: LifecycleOwner) {
    LogUtils.d(TAG, "onDestroy")
    // Destroy, pause and stop all send the same background signal, so the script side may receive
    // it more than once per transition.
    MinoLin.orchestrator?.evaluateJavascript("appDidEnterBackground()")
  }

  override fun onLowMemory() {
  }

  /**
   * Called when the observed lifecycle is paused.
   */
  override fun onPause(owner: LifecycleOwner) {
    LogUtils.d(TAG, "onPause")
    MinoLin.orchestrator?.evaluateJavascript("appDidEnterBackground()")
  }

  /**
   * Called when the observed lifecycle is resumed.
   * Sends a JavaScript call to indicate the app is active, and shows the dialog if required.
   */
  override fun onResume(owner: LifecycleOwner) {
    LogUtils.d(TAG, "onResume")
    MinoLin.orchestrator?.evaluateJavascript("appDidBecomeActive()")
    // Unlike onActivityResumed, this path leaves shouldShowDialog set, so the dialog may be shown
    // again on a later resume.
    if (shouldShowDialog) {
      dialog?.ownerActivity?.let {
        if (!it.isFinishing && dialog != null) {
          dialog?.show()
        }
      }
    }
  }

  /**
   * Called when the observed lifecycle is stopped.
   * Sends a JavaScript call to indicate the app has entered the background.
   */
  override fun onStop(owner: LifecycleOwner) {
    LogUtils.d(TAG, "onStop")
    MinoLin.orchestrator?.evaluateJavascript("appDidEnterBackground()")
  }

  /**
   * Notifies the orchestrator when memory is running critically low.
   *
   * @param level Pressure level to be realized
   */
  @SuppressLint("InlinedApi")
  override fun onTrimMemory(level: Int) {
    // Only the critical running level is forwarded; every other trim level is ignored.
    when (level) {
      //  Running critically low on memory
      ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> {
        LogUtils.d(TAG, "Critical Memory Pressure")

        MinoLin.orchestrator?.evaluateJavascript("outOfMemoryWarning()")
      }
    }
  }

  /**
   * Registers the activity for lifecycle management.
   * Stores the activity reference and its initializing name.
   *
   * @param activity The activity to register.
   */
  internal fun registerActivity(activity: Activity) {
    // A weak reference keeps a destroyed activity collectable even if unregister never clears it.
    activityRef = WeakReference(activity)
    initializingActivityName = activity::class.java.simpleName
  }
}
