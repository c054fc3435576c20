/*
 * Gives each storage its manager's database and transactions, and requires subclasses to implement
 * create and empty.
 */
package app.cache.storage

import app.database.DatabaseDriver
import app.datalayer.DataLayer

/**
 * Base class for the storage implementations
 */
abstract class BaseStorage(
    val storageManager: StorageManager,
    dataLayer: DataLayer.DataLayerType?
) {

    /**
     * Fetched from the manager on every access, not stored.
     */
    val database: DatabaseDriver
        get() = storageManager.getDatabase()

    fun runInTransaction(action: () -> Unit) {
        storageManager.runInTransaction(action)
    }

    internal abstract fun create()
    internal abstract fun empty()

}
