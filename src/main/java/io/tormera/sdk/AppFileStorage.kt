/*
 * Keeps SDK files in a "tormera" directory inside the app's internal files directory, which is
 * created when the object is built. Paths given to the methods are resolved against that root. The
 * path-based lookups go through doIfExists, which throws FileNotFoundException when the target is
 * missing and otherwise runs the given lambda on the File. saveFile copies a stream into a file on
 * the IO dispatcher, deletes the partial file on failure and closes the stream in every outcome.
 */
package io.tormera.sdk

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppFileStorage(context: Context, private val logger: Logger) : FileStorage {
    /**
     * The directory is created eagerly, so every later File(rootPath, ...) has an existing parent.
     */
    val rootPath: String = File(context.filesDir, "tormera").run {
        if (!exists()) {
            mkdirs()
        }
        path
    }

    init {
        logger.d("initialize - done root = $rootPath")
    }

    /**
     * Returns the resolved path only when something exists there; otherwise FileNotFoundException
     * propagates from doIfExists.
     */
    override fun getExistingPath(path: String): String {
        return doIfExists(path) {
            it.path
        }
    }

    // Deletes the file or directory at the given path and returns it
    override fun deleteFile(path: String): File {
        return doIfExists(path) {
            it.deleteRecursively()

            it
        }
    }


    /**
     * Overwrites any file with the same name in the root. The caller hands over the stream, and it
     * is always closed here.
     */
    override suspend fun saveFile(stream: InputStream, name: String): File {
        logger.d("saveFile - start")
        try {
            val file = File(rootPath, name)

            withContext(Dispatchers.IO) {
                FileOutputStream(file).use { outStream ->
                    val buffer = ByteArray(4 * 1024) // or other buffer size
                    var read: Int

                    // `also` stores the byte count in read before the comparison, and -1 marks end
                    // of stream.
                    while (stream.read(buffer).also { read = it } != -1) {
                        outStream.write(buffer, 0, read)
                    }
                }
            }

            return file
        } catch (e: IOException) {
            // deleteFile deletes the partial file; a failed delete is only logged, so the original
            // IOException is still rethrown.
            logger.d("save failed - deleting file - $$name")

            try {
                deleteFile(name)
            } catch (ex: Exception) {
                logger.d("save - failed deleting file - $name")
            }

            throw e
        } finally {
            // Runs on success and on failure, so the caller never has to close the stream.
            withContext(Dispatchers.IO) { stream.close() }
        }
    }

    // Size in kilobytes
    override fun getFileSize(path: String?): Int {
        // Integer division truncates, so 3000 bytes gives 2 and anything under 1024 bytes gives 0.
        return doIfExists(path) {
            (it.length() / 1024).toString().toInt()
        }
    }

    override suspend fun createDirectory(path: String): File {
        logger.d("downloadFile")

        val file = File(rootPath, path)

        if (!file.exists()) {
            file.mkdirs()
        }

        return file
    }

    /**
     * Throws instead of returning null, so callers get the action's result or an exception, never
     * a missing-file value.
     */
    fun <T> doIfExists(path: String?, action: (file: File) -> T): T {
        val file = File(rootPath, path ?: "")
        if (!file.exists()) {
            logger.d("doIfExists - file not found - ${file.absolutePath}")
            throw FileNotFoundException()

        } else {
            return action(file)
        }
    }
}
