/*
 * Opens the CalnoVex web survey screen. The first run for a given HomeActivity, guarded by its
 * calnoVexSet flag, configures the shared CalnoVex object: token, uid taken from the stored
 * account id, repository and tags. The launch step then reads those values back from CalnoVex and
 * builds them into a URL for WebActivity.
 */
package com.talletec.featurepoints.ui.home

import ai.calnovex.sdk.CalnoVex
import ai.calnovex.sdk.WebActivity
import ai.calnovex.sdk.data.CalnoVexRepository

import android.content.Intent
import android.net.Uri
import android.util.Log

import java.util.HashMap

/**
 * Sets up CalnoVex once per activity, then opens its web survey screen.
 */
class CalnoVexStarter(
    private val homeActivity: HomeActivity,
    private val activity: HomeActivity
) : Runnable {

    override fun run() {
        // Initialise the SDK on first access
        if(!homeActivity.calnoVexSet) {
            // Because the flag is set before any configuring, later runs on this activity go
            // straight to the launch step.
            homeActivity.calnoVexSet = true
            val uid = homeActivity.mSharedPrefController.accountId.toString()
            CalnoVex.token = "YOUR_CALNOVEX_TOKEN"
            CalnoVex.uid = uid
            CalnoVex.calnoVexRepo = CalnoVexRepository("YOUR_CALNOVEX_TOKEN", uid)
            val tags = HashMap<String, Any>()
            // Each tag becomes an extra query parameter below, so os_type=2 ends up in the URL.
            tags["os_type"] = "2"
            CalnoVex.tags = tags
        }

        // Now start the surveys
        if (CalnoVex.token.isNotBlank() and CalnoVex.uid.isNotBlank() and (CalnoVex.calnoVexRepo != null)) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The query gets token, uid, the fixed os and sdk values, then every tag. For example,
            // uid 42 gives ...&uid=42&os=ANDROID&sdk=NATIVE&os_type=2.
            val builder = Uri.parse(CalnoVex.webUrl).buildUpon()
                .appendQueryParameter("token", CalnoVex.token)
                .appendQueryParameter("uid", CalnoVex.uid)
                .appendQueryParameter("os", "ANDROID")
                .appendQueryParameter("sdk", "NATIVE")
            for ((key, value) in CalnoVex.tags) {
                builder.appendQueryParameter(key, value.toString())
            }
            val queryParams = builder.build().toString()
            // WebActivity receives the whole built URL under bundle-key-params, starting with
            // CalnoVex.webUrl, not just its query part.
            intent.putExtra("bundle-key-params", queryParams)
            activity.startActivity(intent)
        } else {
            Log.e("CalnoVex", "You should initialise CalnoVex first! Call CalnoVex::init()")
        }
    }
}
