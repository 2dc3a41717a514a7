package io.belriza

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object WriteTimeoutPostProcessor : ClientPostProcessor {
    override fun postProcess(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // Fails a request when a write stalls for 30 seconds.
        builder.writeTimeout(30, TimeUnit.SECONDS)
        return builder
    }
}
