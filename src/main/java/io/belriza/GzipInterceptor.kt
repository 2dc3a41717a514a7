/*
 * Gzip-compresses outgoing request bodies and inflates gzip responses for an OkHttp client.
 * Requests with a body get wrapped in GzipRequestBody, and every request advertises
 * Accept-Encoding: gzip. Setting that header here means OkHttp no longer inflates responses on its
 * own, so the chain's response passes through gunzip.
 */
package io.belriza

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal class GzipInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Bodies that already carry a Content-Encoding are not compressed a second time; bodiless
        // requests such as GET only gain the Accept-Encoding header.
        val compressedRequest = if (originalRequest.body != null && originalRequest.header("Content-Encoding") == null) {
            originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .header("Accept-Encoding", "gzip")
                .method(originalRequest.method, GzipRequestBody(originalRequest.body!!))
                .build()
        } else {
            originalRequest.newBuilder()
                .header("Accept-Encoding", "gzip")
                .build()
        }

        return gunzip(chain.proceed(compressedRequest))
    }

    // Inflates a gzip-encoded response body and drops its Content-Encoding header
    private fun gunzip(response: Response): Response {
        if (!"gzip".equals(response.header("Content-Encoding"), ignoreCase = true)) {
            return response
        }

        // The whole inflated body is buffered in memory, and use closes the original body; a null
        // body leaves gunzippedBody null.
        val gunzippedBody = response.body?.use { body ->
            GZIPInputStream(body.byteStream()).use { gzipInputStream ->
                val outputStream = ByteArrayOutputStream()
                val buffer = ByteArray(16384)
                var bytesRead: Int

                while (gzipInputStream.read(buffer, 0, buffer.size).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }

                val decompressedBytes = outputStream.toByteArray()
                decompressedBytes.toResponseBody(body.contentType())
            }
        }

        return response.newBuilder()
            .removeHeader("Content-Encoding")
            .body(gunzippedBody)
            .build()
    }
}
