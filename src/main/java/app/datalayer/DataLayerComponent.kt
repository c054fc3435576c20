package app.datalayer

import app.binding.lookup.CacheManager
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider

abstract class DataLayerComponent constructor(val instance: DataLayer) {

    open fun start() {}

    /**
     * Drops what the component keeps in memory; called when its data layer clears it.
     */
    open fun invalidate() {}

    /**
     * Read through on every access, so it always follows the current providers of the DataLayer.
     */
    val storage: DataProviders get() = instance.providers

    fun databaseProvider(): DatabaseProvider = storage.databaseProvider()

    fun cacheManager(): CacheManager = instance.cacheManager()
}
