package io.belriza

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Notifies the SDK once the observed lifecycle is resumed and stops observing afterwards.
 */
internal class AppResumeObserver(private val impl: BelriZaSdkImpl,
                                 private val lifecycle: Lifecycle) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event === Lifecycle.Event.ON_RESUME) {
            // Removing the observer first means each observer handles exactly one resume, even if
            // the lifecycle resumes again later.
            lifecycle.removeObserver(this)
            impl.lifecycleTracker.onResume()

            impl.appStartTracker.handleAppStart()
        }
    }
}
