package io.tormera.sdk

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase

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

/**
 * Calls block after each committed change to the table of the given entity class until the returned
 * holder's block is run; the DAO implementations' observe.
 */
internal fun RoomDatabase.observeTable(table: Class<*>, block: () -> Unit): BlockHolder {
    val observer = object : InvalidationTracker.Observer(arrayOf(table.simpleName)) {
        override fun onInvalidated(tables: Set<String>) = block()
    }
    invalidationTracker.addObserver(observer)
    return BlockHolder { invalidationTracker.removeObserver(observer) }
}
