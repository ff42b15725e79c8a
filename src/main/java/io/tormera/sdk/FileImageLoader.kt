/*
 * Keeps images as files named after their URL, saving and finding them through FileStorage and
 * decoding them into Compose ImageBitmaps.
 */
package io.tormera.sdk

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class FileImageLoader(
    private val fileSystem: FileStorage,
    private val logger: Logger
) : ImageStore {

    override fun loadImage(url: String): ImageBitmap {
        return fileSystem.getExistingPath(url.toSafeFileName()).decodeBitmap()
    }

    /**
     * Decodes the file at this path; a null result from BitmapFactory and an IllegalStateException
     * both surface as IOException, so callers deal with one error type.
     */
    private fun String.decodeBitmap(): ImageBitmap {
        return try {
            val bitmap = BitmapFactory.decodeFile(this)?: throw IOException("File cant be decoded")
            bitmap.asImageBitmap()
        } catch (e: IllegalStateException) {
            throw IOException("File cant be decoded")
        }
    }

    /**
     * For example "img/a/b.png" becomes "img_a_b.png", so a URL maps to one flat file name.
     */
    private fun String.toSafeFileName(): String {
      return replace("/", "_")
    }

    override suspend fun saveImage(inputStream: InputStream, url: String): ImageBitmap {
        logger.d("save - url = $url")
        val file = fileSystem.saveFile(inputStream, url.toSafeFileName())
        return file.absolutePath.decodeBitmap()
    }

    override suspend fun deleteImage(url: String) {
        logger.d("remove - url = $url")
        // Deleting an image whose file is already gone is silently ignored.
        try {
            fileSystem.deleteFile(url.toSafeFileName())
        } catch (_: FileNotFoundException) {
        }
    }
}
