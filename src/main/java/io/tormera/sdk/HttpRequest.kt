package io.tormera.sdk

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * A request as the SDK builds it: the full URL with its query, the method, the headers and an
 * optional JSON body. A request with a body is a POST, one without a GET.
 */
data class HttpRequest(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val body: String?,
) {

    /**
     * [params] become query parameters of [url]; [body] is written as JSON with the SDK's Gson.
     */
    class Builder(
        private val url: String,
        private val params: Map<String, String> = emptyMap(),
        private val headers: Map<String, String> = emptyMap(),
        private val body: Any? = null,
    ) {
        fun build(): HttpRequest {
            val fullUrl = url.toHttpUrl().newBuilder().apply {
                params.forEach { (name, value) -> addQueryParameter(name, value) }
            }.build()
            return HttpRequest(
                url = fullUrl.toString(),
                method = if (body == null) "GET" else "POST",
                headers = headers,
                body = body?.let { ServiceContainer.gson.toJson(it) },
            )
        }
    }
}
