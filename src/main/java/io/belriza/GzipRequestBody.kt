/*
 * Gzip-compresses the wrapped request body as it is written and keeps its content type; the length
 * is -1 because the compressed size is unknown beforehand.
 */
package io.belriza

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

internal class GzipRequestBody(private val body: RequestBody) : RequestBody() {
    override fun contentLength(): Long {
        return -1L
    }

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        val gzipSink = GzipSink(sink).buffer()
        body.writeTo(gzipSink)
        // Closing writes the gzip trailer into the sink.
        gzipSink.close()
    }
}
