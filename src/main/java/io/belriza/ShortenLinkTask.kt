/*
 * Builds a per-user link of the form baseUrl/android/<package>/<userId>, with an optional encoded
 * channel query, and resolves the promise with a shortened form of it. Shortening waits at most
 * five seconds. On a timeout, an error or an empty result, the long url is used instead, so the
 * promise rejects only when building the url itself fails.
 */
package io.belriza

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

internal class ShortenLinkTask(
    private val core: SdkCore,
    private val channel: String?
) : Task2<String> {
    override fun execute(promise: Promise<String>) {
        try {
            // For example, "com.example.app.debug" becomes "com.example.app"; replace strips
            // ".debug" wherever it appears in the name, not only at the end.
            val installedPackageName = core.context.packageName.replace(".debug", "")

            val builder = StringBuilder()
                .append(core.settings.baseUrl)
                .append("/android/")
                .append(installedPackageName)
                .append("/")
                .append(core.attributeUser().get().userId)

            if (channel != null) {
                try {
                    // URLEncoder form-encodes, so a channel of "spring sale" is appended as
                    // "spring+sale".
                    val encodedParam = URLEncoder.encode(channel, "UTF-8")
                    builder.append("?channel=").append(encodedParam)
                } catch (e: UnsupportedEncodingException) {
                    core.logger.error("Failed to encode channel with utf-8", e)
                }
            }

            val url = builder.toString()

            try {
                val shortUrl: String? = core.linkShortener.shorten(url).get(5L, TimeUnit.SECONDS)
                if (!shortUrl.isNullOrEmpty()) {
                    promise.resolve(shortUrl)
                    return
                }
            } catch (e: Throwable) {
                core.logger.error("Failed to shorten url", e)
            }

            // Fall back to the long url when shortening failed or gave nothing
            promise.resolve(url)
        } catch (throwable: Throwable) {
            promise.reject(throwable)
        }
    }
}
