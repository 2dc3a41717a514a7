/*
 * Runs HomeActivity start-up work on an AsyncTask. The background pass builds the ad waterfall,
 * whose callbacks receive this task, and starts the ad and survey SDKs. It also creates the
 * default notification channel and picks a deep-link URL from the launch intent. When connected it
 * calls getSponsorList and getEventTypes; otherwise it sets noNetworkOnCreate. onPostExecute then
 * runs on the UI thread and redirects to URL_NOTIFICATION if one is set. A companion field keeps
 * the last registered CytaTro callback, so repeated runs leave only one on the shared instance.
 */
package com.talletec.featurepoints.ui.home

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.AsyncTask
import android.util.Log

import com.chartboost.sdk.Chartboost
import com.cytatro.sdk.CytaTro
import com.cytatro.sdk.callback.CytaTroCallback
import com.cytatro.sdk.model.Reward
import com.talletec.featurepoints.R
import com.talletec.featurepoints.utils.AdWaterfall
import com.talletec.featurepoints.utils.CustomConnectivityManager

import theoremreach.com.theoremreach.TheoremReach

class OnCreateHeavyTasks(
    val homeActivity: HomeActivity,
    private val activity: HomeActivity
) : AsyncTask<Any?, Any?, Any?>() {

    override fun doInBackground(vararg params: Any?): Any? {
        homeActivity.getReferrerInfo()
        homeActivity.waterfall = AdWaterfall(activity)
        // waterfall is nullable on the activity, so a non-null local copy is taken right after
        // assigning it.
        val waterfall = homeActivity.waterfall!!
        waterfall.rewarded_credit_cl = RewardedCreditCallback(this)
        waterfall.ad_viewed_cl = AdViewedCallback(this)
        waterfall.ad_load_failed_cl = AdLoadFailedCallback(this)
        waterfall.rewarded_ad_load_failed_cl = RewardedAdLoadFailedCallback(this)
        Chartboost.startWithAppId(
            homeActivity.applicationContext,
            "YOUR_CHARTBOOST_APP_ID",
            "YOUR_CHARTBOOST_APP_SIGNATURE"
        )
        // Returning true from didReceiveCytaTroRewards accepts every reward list as is; both close
        // events hop to the UI thread.
        val cytaTroCallback = object : CytaTroCallback {
            override fun didReceiveCytaTroRewards(list: List<Reward>): Boolean {
                return true
            }

            override fun surveysClosed() {
                Log.i("cytaTro", "surveysClosed")
                homeActivity.runOnUiThread(SurveysClosedRunnable(this@OnCreateHeavyTasks))
            }

            override fun surveysClosedFromPage() {
                Log.i("cytaTro", "surveysClosedFromPage")
                homeActivity.runOnUiThread(SurveysClosedFromPageRunnable(this@OnCreateHeavyTasks))
            }
        }
        // The callback is registered on the shared CytaTro instance, so each run of this task
        // replaces the one added by the previous run.
        registeredCytaTroCallback?.let { CytaTro.getInstance().callbacks.remove(it) }
        CytaTro.getInstance().callbacks.add(cytaTroCallback)
        registeredCytaTroCallback = cytaTroCallback
        // An account id of 0 or below skips TheoremReach.
        if (homeActivity.mSharedPrefController.accountId > 0) {
            TheoremReach.initWithApiKeyAndUserIdAndActivityContext(
                "YOUR_THEOREMREACH_API_KEY",
                homeActivity.mSharedPrefController.accountId.toString(),
                activity
            )
        }
        val channelName = homeActivity.getString(R.string.default_notification_channel_name)
        val channelDescription = homeActivity.getString(R.string.user_notification_channel_id)
        // Channel id, name and description all come from string resources. Creating a channel
        // whose id already exists updates its name and description rather than adding a second
        // one.
        val notificationChannel = NotificationChannel(homeActivity.getString(R.string.default_notification_channel_id), channelName, NotificationManager.IMPORTANCE_DEFAULT)
        notificationChannel.description = channelDescription
        homeActivity.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(notificationChannel)
        homeActivity.getFreeWords(false)
        homeActivity.initializeMinoLin()
        val intent = homeActivity.intent
        val data = intent.data
        // The intent's data URI is turned into the notification URL first.
        if (data != null) {
            homeActivity.URL_NOTIFICATION = homeActivity.generateUrl(data.toString())
        }
        // The adb_deep_link extra is checked after the data URI, so when both are present the
        // extra wins.
        if (intent.extras != null && intent.hasExtra("adb_deep_link")) {
            homeActivity.URL_NOTIFICATION = homeActivity.generateUrl(intent.getStringExtra("adb_deep_link"))
        }
        if (CustomConnectivityManager.isConnected(activity)) {
            homeActivity.getSponsorList()
            homeActivity.getEventTypes()
        } else {
            // Without a connection both fetches are skipped and only the flag is set.
            homeActivity.noNetworkOnCreate = true
        }
        return null
    }

    // A deep link sends the main page there.
    override fun onPostExecute(result: Any?) {
        // A null URL_NOTIFICATION skips the redirect, for example after a launch with no data URI,
        // no adb_deep_link extra and no earlier value.
        homeActivity.URL_NOTIFICATION?.let { homeActivity.redirectTo(it) }
    }

    companion object {
        /**
         * Stays null until the first run registers a callback.
         */
        private var registeredCytaTroCallback: CytaTroCallback? = null
    }
}
