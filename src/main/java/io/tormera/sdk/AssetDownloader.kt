package io.tormera.sdk

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Makes an ad's asset available on disk: a stored copy is reused, otherwise the asset is
 * downloaded into the asset store. Outdated ads get no download.
 */
internal class AssetDownloader(
    private val assetStore: AssetFileStore,
    private val httpClient: RequestExecutor,
    private val logger: Logger,
) : RequestHandler {

    override suspend fun handleRequest(request: AssetRequest): LocalAsset {
        val name = request.url.toHttpUrl().pathSegments.last().ifEmpty { "index.html" }
        return try {
            val stored = assetStore.lookupByName(request.id, name)
                ?: if (request.isOutdated) {
                    throw IllegalStateException("asset of outdated ad not stored")
                } else {
                    val response = httpClient.execute(HttpRequest.Builder(request.url).build())
                    assetStore.storeFile(request.id, response.body.byteStream(), name)
                }
            LocalAsset(request.id, request.url, Result.success(stored.path))
        } catch (e: Exception) {
            logger.e("handleRequest - ${request.id} failed: ${e.message}")
            LocalAsset(request.id, request.url, Result.failure(e))
        }
    }
}
