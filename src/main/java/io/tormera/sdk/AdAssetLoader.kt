/*
 * Fills each Advertising item with its downloaded asset. It first starts a background fetch for
 * every non-null icon URL through ImageRepository, without waiting for those fetches. It then
 * downloads each item's source.high asset through RequestHandler, one request after another. Each
 * LocalAsset result is matched back to its item by id and becomes a path, an error message, or
 * AdvertisingAssetNone.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class AdAssetLoader(
    private val assetLoader: RequestHandler,
    private val imageLoader: ImageRepository,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : ItemTransformer {

    override suspend fun transformItems(items: List<Advertising>): List<Advertising> {
        logger.d { "loadAdAsset: ${items.joinToString(",") { it.id }}" }
        // Items whose iconUrl is null are skipped, so this list can be shorter than items.
        val imageRequests = items.mapNotNull { it.iconUrl }
            .also {
                it.joinToString(", ")
                    .apply { logger.d { "->> imageRequests: $this" } }
            }

        // Image downloads are started in the background and not awaited.
        val images = imageRequests.map {
            // Each fetch gets a fresh scope on the injected dispatcher, so it is not a child of
            // the caller's coroutine and is not cancelled with it.
            CoroutineScope(dispatcher).async { imageLoader.fetchResource(it) }
        }

        val assetRequest = items.map { AssetRequest(it.id, it.isOutdated, it.source.high) }

        // Results come back in request order, one LocalAsset per request.
        var results = downloadAssetsRecursively(assetRequest, emptyList())

        return items.map { ad ->
            ad.copy(
                asset = results
                    .firstOrNull { it.id == ad.id }
                    ?.let { localAsset ->
                        when {
                            localAsset.state.isSuccess -> {
                                Advertising.AdvertisingAsset.AdvertisingAssetPath(localAsset.state.getOrNull()!!)
                            }

                            else -> {
                                // A failure whose exception has no message is reported as
                                // "unknownError".
                                Advertising.AdvertisingAsset.AdvertisingAssetError(
                                    localAsset.state.exceptionOrNull()?.message ?: "unknownError"
                                )
                            }
                        }
                    } ?: Advertising.AdvertisingAsset.AdvertisingAssetNone,
            )
        }
    }

    /**
     * Each call removes the head request, appends its handleRequest result to a copy of the
     * results, and recurses on the rest. Three requests make four calls and return three results
     * in order. The caller's lists are never modified.
     */
    private suspend fun downloadAssetsRecursively(
        requests: List<AssetRequest>,
        previousResults: List<LocalAsset>,
    ): List<LocalAsset> {
        requests.joinToString { it.url }.apply { logger.d { "->> downloadAssetsRecursively requests: $this" } }
        previousResults.joinToString { it.id }.apply { logger.d { "->> downloadAssetsRecursively results: $this" } }

        val pending = requests.toMutableList()
        val results = previousResults.toMutableList()

        return if (pending.isEmpty()) {
            logger.d { "->> downloadAssetsRecursively finished" }
            results
        } else {
            val first = pending.removeAt(0)
            results.add(assetLoader.handleRequest(first))
            downloadAssetsRecursively(pending, results)
        }
    }
}
