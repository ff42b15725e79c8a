package io.tormera.sdk

/**
 * Write side of a Room table: insert, delete by id, delete all, and observe changes to the table.
 * AsyncListSource adds the read side (see AbstractStorage).
 */
internal abstract class BaseStorage<T> {

    abstract suspend fun insert(vararg items: T)

    abstract suspend fun deleteByIds(ids: List<String>)

    abstract suspend fun deleteAll()

    /**
     * Calls block after each change to the table of the given entity class until the returned
     * holder's block is run.
     */
    abstract fun observe(table: Class<*>, block: () -> Unit): BlockHolder
}
