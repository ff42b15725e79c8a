package io.tormera.sdk

typealias HttpClient = RequestExecutor

typealias HttpRequestExecutor = RequestExecutor

/**
 * Sends [request] to [url] and returns the JSON text of the answer. Failures surface as
 * [SdkException] from [RequestExecutor.execute].
 */
internal suspend fun HttpClient.executeAndExtractJson(url: String, request: HttpRequest): String =
    execute(request.copy(url = url)).body.string()
