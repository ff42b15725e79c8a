package io.tormera.sdk

import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Ad assets on disk: each key (an ad id) is a directory of the file storage, holding the files
 * stored under it by name.
 */
internal class AssetStore(
    private val fileStorage: FileStorage,
    private val logger: Logger,
) : AssetFileStore {

    override suspend fun storeFile(key: String, inputStream: InputStream, name: String): StoredFile {
        logger.d("uploadFile - $key/$name")
        fileStorage.createDirectory(key)
        fileStorage.saveFile(inputStream, "$key/$name")
        return StoredFile(key, "$key/$name")
    }

    override suspend fun lookupByName(key: String, name: String): StoredFile? {
        return try {
            fileStorage.getExistingPath("$key/$name")
            StoredFile(key, "$key/$name")
        } catch (e: FileNotFoundException) {
            null
        }
    }

    override suspend fun deleteByKey(key: String) {
        logger.d("deleteByKey - $key")
        try {
            fileStorage.deleteFile(key)
        } catch (e: FileNotFoundException) {
        }
    }
}
