package app.database

import app.binding.lookup.CacheManager
import app.cache.storage.StorageManager
import app.datalayer.ApiClient
import app.datalayer.DataLayer
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider
import app.datalayer2.ScopedTransactionRunner

/**
 * Process-wide singleton; the cache manager runs transactions and the storage manager provides
 * data.
 */
class Database private constructor(private val infoProvider: DatabaseApp) : DataProviders {
    private val cache = CacheManager()
    private val storage = StorageManager()

    override fun databaseProvider(): DatabaseProvider = storage

    override fun transactionRunner(): ScopedTransactionRunner = cache

    companion object {
        private var instance: Database? = null

        /**
         * Throws NullPointerException if called before init().
         */
        private fun agent() = instance!!

        fun getInfoProvider(): DatabaseApp = agent().infoProvider
        fun getCacheManager(): CacheManager = agent().cache
        fun getStorageManager(): StorageManager = agent().storage

        /**
         * Only the first call has effect; later calls, and their arguments, are ignored.
         */
        fun init(infoProvider: DatabaseApp,
                 api: ApiClient) {
            if (instance == null) {
                // Must be assigned before DataManager.initialize(), which reads it through
                // agent().
                instance = Database(infoProvider)
                DataManager.initialize()
                // The Database instance is attached to the data layer only after DataManager
                // exists.
                DataLayer.attach(this.instance!!,
                        api
                )
            }
        }
    }
}
