/*
 * Sets a 30-second read timeout on the OkHttp client builder and returns that same builder.
 */
package io.belriza

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object ReadTimeoutPostProcessor : ClientPostProcessor {
    override fun postProcess(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.readTimeout(30, TimeUnit.SECONDS)
        return builder
    }
}
