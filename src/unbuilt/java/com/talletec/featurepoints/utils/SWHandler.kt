/*
 * Hands a context to AppsManager.getInstance and starts the returned manager.
 */
package com.talletec.featurepoints.utils

import android.content.Context

import com.talletec.featurepoints.AppsManager

class SWHandler {

    fun setup(context: Context) {
        AppsManager.getInstance(context).start()
    }
}
