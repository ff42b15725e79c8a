/*
 * Resolves an image URL to a LocalImage. It uses the ImageStore when loadImage succeeds; otherwise
 * it downloads through the RequestExecutor and passes the stream to saveImage. Errors come back
 * inside LocalImage's Result instead of being thrown.
 */
package io.tormera.sdk

import androidx.compose.ui.graphics.ImageBitmap
import java.io.InputStream

internal class ImageLoader(
    private val httpClient: RequestExecutor,
    private val cache: ImageStore,
    private val logger: Logger
) : ImageRepository {

    override fun getResource(url: String): LocalImage {
        logger.i { "instantLoad - url = $url" }
        return try {
            LocalImage(url, Result.success(cache.loadImage(url)))

        } catch (ex: Exception) {
            logger.e("Image not found")
            return LocalImage(url, Result.failure(ex))
        }
    }

    override suspend fun fetchResource(url: String): LocalImage {
        logger.i { "load - url = $url" }
        val image = getResource(url)
        // Any exception from loadImage, not only a missing image, leads to a download.
        if (image.result.isSuccess){
            return image
        }

        try {
            val stream = download(url)
            // The returned bitmap comes from saveImage, not from a second loadImage.
            val bitmap: ImageBitmap = cache.saveImage(stream, url)
            return LocalImage(url, Result.success(bitmap))

        } catch (ex: Exception) {
            return LocalImage(url, Result.failure(ex))
        }
    }

    private suspend fun download(url: String): InputStream {
        logger.i { "download - url = $url" }
        val request = HttpRequest.Builder(url).build()
        val response = httpClient.execute(request)
        return response.body.byteStream()
    }
}
