/*
 * OkHttp request body that gzip-compresses another body as it is written, keeping that body's
 * content type.
 */
package io.tormera.sdk

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

class GzipRequestBody(private val body: RequestBody) : RequestBody() {
    override fun contentType(): MediaType? {
        return body.contentType()
    }

    // The compressed size is not known before writing
    override fun contentLength(): Long {
        return -1
    }

    override fun writeTo(sink: BufferedSink) {
        val gzipSink = GzipSink(sink).buffer()
        body.writeTo(gzipSink)
        // Closing finishes the gzip stream and writes its trailer, so the compressed body is
        // complete.
        gzipSink.close()
    }
}
