package io.tormera.sdk

import io.tormera.sdk.internal.storage.room.TormeraDatabase

/**
 * Opens the database now, so Room applies its schema migrations before the SDK starts.
 */
internal object DataMigration {
    fun run(database: TormeraDatabase, logger: Logger) {
        val version = database.openHelper.writableDatabase.version
        logger.d { "run - database version = $version" }
    }
}
