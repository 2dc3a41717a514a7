/*
 * Configures the shared CytaTro instance once per HomeActivity, then opens its survey screen. The
 * first run, guarded by cytaTroSet, needs the main thread. It attaches a main-looper handler,
 * stores the client credentials, and loads or creates a device id kept in a private preferences
 * file. That id becomes the user id when the account id string is empty. On every run, if the
 * instance reports ready, it fills in language, colours, flags and title only where they are still
 * unset. It then calls SurveysActivity.open and posts a started or error notice through the
 * handler with an empty StartSurveysCallback.
 */
package com.talletec.featurepoints.ui.home

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.cytatro.sdk.CytaTro
import com.cytatro.sdk.SurveysActivity
import com.cytatro.sdk.callback.StartSurveysCallback
import com.talletec.featurepoints.R

import java.util.Locale
import java.util.UUID

class CytaTroStarter(val homeActivity: HomeActivity, val activity: HomeActivity) : Runnable {

    /**
     * Sets up CytaTro once per activity, then opens the survey screen.
     */
    override fun run() {
        // Initialise the SDK on first access
        if (!homeActivity.cytaTroSet) {
            homeActivity.cytaTroSet = true
            val instance = CytaTro.getInstance()
            val userId = homeActivity.mSharedPrefController.accountId.toString()
            // Off the main thread only an error is logged. Since cytaTroSet is already true, later
            // runs on this activity will not repeat the setup.
            if (Looper.getMainLooper().thread != Thread.currentThread()) {
                Log.e("CytaTroSDK", "Method must be called from main thread!")
            } else {
                // Notices posted after opening the surveys go through this handler, so they run on
                // the main thread.
                instance.handler = Handler(Looper.getMainLooper())
                if (TextUtils.isEmpty("YOUR_CYTATRO_CLIENT_ID")) {
                    Log.e("CytaTroSDK", "API_CLIENT_ID can't be null or empty!")
                } else if (!TextUtils.isEmpty("YOUR_CYTATRO_CLIENT_SECRET")) {
                    instance.clientId = "YOUR_CYTATRO_CLIENT_ID"
                    instance.clientSecret = "YOUR_CYTATRO_CLIENT_SECRET"
                    instance.h = true
                    instance.B = false
                    instance.preferences = activity.getSharedPreferences("SharedPreferences_cytaTro25930", Context.MODE_PRIVATE)
                    // A device id saved by an earlier launch is read back from the preferences
                    // file and reused.
                    if (instance.preferences.contains("529826892")) {
                        instance.deviceId = instance.preferences.getString("529826892", null)
                    }
                    // Keep a stable device id across launches
                    if (TextUtils.isEmpty(instance.deviceId)) {
                        instance.deviceId = UUID.randomUUID().toString()
                    }
                    // The id is written back on every setup, whether it was loaded or newly
                    // generated.
                    instance.preferences.edit().putString("529826892", instance.deviceId).apply()
                    if (TextUtils.isEmpty(userId)) {
                        instance.userId = instance.deviceId
                    } else {
                        instance.userId = userId
                    }
                } else {
                    Log.e("CytaTroSDK", "API_SECRET can't be null or empty!")
                }
            }
        }

        // Now open the surveys
        val instance = CytaTro.getInstance()
        val callback = object : StartSurveysCallback {}
        // When the instance is not ready, nothing opens and no notice is posted.
        if (instance.isReady()) {
            val locale = activity.resources.configuration.locales.get(0)
            if (locale != null) {
                // For example, a first locale of en-US is stored as en-us.
                instance.language = locale.toLanguageTag().lowercase(Locale.getDefault())
            }
            // Zero counts as unset, so only colours nobody has set take the app's theme colours.
            // Values set elsewhere are kept.
            if (instance.barColor == 0) {
                instance.barColor = activity.resources.getColor(R.color.default_toolbar)
            }
            if (instance.titleColor == 0) {
                instance.titleColor = activity.resources.getColor(R.color.main_text)
            }
            if (instance.v == 0) {
                instance.v = activity.resources.getColor(R.color.main_text)
            }
            if (instance.z == 0) {
                instance.z = activity.resources.getColor(R.color.default_toolbar)
            }
            if (instance.x == null) {
                instance.x = true
            }
            if (instance.w == null) {
                instance.w = false
            }
            if (instance.title == null) {
                instance.title = activity.resources.getString(R.string.cytatro_surveys)
            }
            try {
                SurveysActivity.open(
                    activity, false, instance.clientId, instance.clientSecret, instance.h, null, instance.userId, instance.deviceId,
                    null, instance.language, instance.title, instance.barColor, instance.titleColor, instance.v, instance.z,
                    instance.w, instance.x
                )
                // The started notice is posted only if open returns without throwing. Any
                // exception instead posts an error notice that carries it.
                instance.handler.post(CytaTro.SurveysStartedNotice(instance, callback))
            } catch (e: Exception) {
                instance.handler.post(CytaTro.SurveysErrorNotice(instance, callback, e))
            }
        }
    }
}
