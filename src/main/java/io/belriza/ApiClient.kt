/*
 * Sends each SDK request as one blocking HTTP POST and settles a promise with the outcome. Every
 * public call funnels into post, which adds the advertiser, user and install ids to the body,
 * sends it with the shared OkHttp client and maps the response to a resolve or a reject. The typed
 * calls only pick the path and, through PromiseTask and a lambda, the value to resolve with. The
 * client in the companion object is built once and shared by every instance.
 */
package io.belriza

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * The SDK's client of its server (the environment's baseUrl): gzipped JSON posts authorised by the API token. A failed
 * connection or a 5xx answer is an HttpRequestException, which the retry policy retries; any other error status
 * is an ApiException2, which it does not.
 */
class ApiClient(@JvmField val apiToken: String, @JvmField val environment: ApiRequest) : EventSender {

    /**
     * Mutates the caller's body: advertiserId is always written, as JSON null when absent, while
     * userId and installId are added only when non-null. execute blocks the calling thread until a
     * response or an I/O failure.
     */
    fun post(path: String, body: JSONObject, advertiserId: String?, userId: String?, installId: String?, promise: Promise<JSONObject>) {
        body.put("advertiserId", advertiserId ?: JSONObject.NULL)
        userId?.let { body.put("userId", it) }
        installId?.let { body.put("installId", it) }
        // Trailing slashes on baseUrl are trimmed before one is added, so a base URL ending in '/'
        // and path "events" join with a single slash; baseUrl is read on every call.
        val request = Request.Builder()
            .url(environment.baseUrl.trimEnd('/') + "/" + path)
            .header("Authorization", "Token $apiToken")
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            promise.reject(HttpRequestException(e))
            return
        }
        // use closes the response on every branch; a missing body reads as empty text.
        response.use {
            val text = it.body?.string() ?: ""
            when {
                it.isSuccessful -> try {
                    // A 2xx with a blank body resolves an empty object; a 2xx body that is not
                    // JSON rejects with the parse exception.
                    promise.resolve(if (text.isBlank()) JSONObject() else JSONObject(text))
                } catch (e: Exception) {
                    promise.reject(e)
                }
                // Example: 503 rejects with HttpRequestException saying "Server error 503"; 404
                // falls to the next branch, an ApiException2 holding the code and raw body.
                it.code >= 500 -> promise.reject(HttpRequestException(IOException("Server error ${it.code}")))
                else -> promise.reject(ApiException2(ApiException2.buildErrorMessage(environment, apiToken, it.code, text), it.code, text))
            }
        }
    }

    fun sendCustomUserId(context: Context, logger: Logger, request: InstallIdentity, advertiserId: String?, userId: String,
                         installId: String, promise: Promise<Any?>) {
        // Resolves with the server's JSON answer unchanged.
        post("custom-user-id", request.toJSON(DateFormatter()), advertiserId, userId, installId, PromiseTask(promise, { it }))
    }

    fun sendFirebaseAppInstanceId(context: Context, logger: Logger, data: FirebaseInstanceIdData, advertiserId: String?,
                                  userId: String, installId: String, promise: Promise<kotlin.Unit>) {
        // The answer is discarded; the promise resolves with Unit.
        post("firebase-app-instance-id", data.toJSON(DateFormatter()), advertiserId, userId, installId,
            PromiseTask(promise, { kotlin.Unit }))
    }

    override fun getSignedIpClaim(context: Context, logger: Logger, source: ClaimSource, advertiserId: String?, promise: Promise<JSONObject>) {
        // The enum name in lower case forms the path, so IP posts to "claims/ip" with an empty
        // body plus the advertiser id.
        post("claims/" + source.name.lowercase(), JSONObject(), advertiserId, null, null, promise)
    }

    override fun sendUserEvents(context: Context, logger: Logger, request: PublishRequest, advertiserId: String?, userId: String?,
                                installId: String?, promise: Promise<JSONObject>) {
        post("events", request.toJSON(DateFormatter()), advertiserId, userId, installId, promise)
    }

    override fun sendLogs(context: Context, report: ReportPayload, advertiserId: String?, userId: String?, installId: String?,
                          promise: Promise<Void?>) {
        // Resolves with null once the server accepts the report.
        post("logs", report.toJSON(DateFormatter()), advertiserId, userId, installId, PromiseTask(promise, { null }))
    }

    companion object {
        /**
         * Each processor gets the builder returned by the one before, in list order: connect, read
         * and write timeouts, then gzip.
         */
        @JvmField
        val client: OkHttpClient = listOf(ConnectTimeoutPostProcessor, ReadTimeoutPostProcessor, WriteTimeoutPostProcessor, GzipPostProcessor)
            .fold(OkHttpClient.Builder()) { builder, processor -> processor.postProcess(builder) }
            .build()
    }
}
