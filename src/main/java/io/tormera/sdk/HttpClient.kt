package io.tormera.sdk

/**
 * Sends [request] to [url] and returns the JSON text of the answer. Failures surface as
 * [SdkException] from [RequestExecutor.execute].
 */
internal suspend fun RequestExecutor.executeAndExtractJson(url: String, request: HttpRequest): String =
    execute(request.copy(url = url)).body.string()
