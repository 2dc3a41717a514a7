package io.belriza

import okhttp3.OkHttpClient

/** One step of setting up the SDK's HTTP client. */
interface ClientPostProcessor {
    fun postProcess(builder: OkHttpClient.Builder): OkHttpClient.Builder
}
