package io.tormera.sdk

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Sends the SDK's requests with OkHttp. A transport failure becomes
 * [SdkException.MessageException], an answer outside 2xx [SdkException.CodeException] with its
 * status code; the answer is read whole before it is handed on. Request bodies are sent gzip-encoded.
 *
 * When the JVM system property [BACKEND_ORIGIN_PROPERTY] holds an origin such as
 * `http://127.0.0.1:8080`, every request goes to that scheme, host and port instead of the one in
 * its URL; path and query stay. Unset, requests go where the code says.
 */
internal class ApiClient(
    private val connectionManager: NetworkMonitor,
    private val logger: Logger,
    okhttp: OkHttpClient,
) : RequestExecutor {

    private val client: OkHttpClient = okhttp.newBuilder().apply {
        // First, so the other interceptors see the request as it is sent.
        interceptors().add(0, Interceptor { chain -> chain.proceed(toBackendOrigin(chain.request())) })
    }.build()

    override suspend fun execute(httpRequest: HttpRequest): HttpResponse = withContext(Dispatchers.IO) {
        val builder = Request.Builder().url(httpRequest.url)
        httpRequest.headers.forEach { (name, value) -> builder.header(name, value) }
        val body = httpRequest.body?.let { GzipRequestBody(it.toRequestBody(JSON)) }
        if (body != null) {
            builder.header("Content-Encoding", "gzip")
        }
        builder.method(httpRequest.method, body)

        // The answer is read here, so a connection lost while reading it fails the same way.
        val (response, content) = try {
            client.newCall(builder.build()).execute().let { it to it.body!!.bytes() }
        } catch (e: IOException) {
            logger.w("${httpRequest.method} ${httpRequest.url} failed - ${e.message}, network = ${connectionManager.state}")
            throw SdkException.MessageException(e.message ?: e.javaClass.name)
        }
        if (!response.isSuccessful) {
            response.close()
            throw SdkException.CodeException(response.code)
        }
        HttpResponse(response.code, content.toResponseBody(response.body!!.contentType()))
    }

    private fun toBackendOrigin(request: Request): Request {
        val origin = System.getProperty(BACKEND_ORIGIN_PROPERTY)?.takeIf { it.isNotBlank() }?.toHttpUrl()
            ?: return request
        val url = request.url.newBuilder()
            .scheme(origin.scheme)
            .host(origin.host)
            .port(origin.port)
            .build()
        return request.newBuilder().url(url).build()
    }

    companion object {
        /** JVM system property naming the origin (scheme, host, port) that replaces every request's. */
        const val BACKEND_ORIGIN_PROPERTY = "tormera.backend.origin"

        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
