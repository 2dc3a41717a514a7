/*
 * Adds a new GzipInterceptor as an application interceptor on the OkHttp client builder.
 */
package io.belriza

import okhttp3.OkHttpClient

internal object GzipPostProcessor : ClientPostProcessor {
    override fun postProcess(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.addInterceptor(GzipInterceptor())
        return builder
    }
}
