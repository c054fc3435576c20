/*
 * The providers' cache manager is their transaction runner cast to CacheManager; a runner of any
 * other type makes the cast throw ClassCastException.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.datalayer2.DataProviders

/**
 * The catalog cache of the providers: their transactions run on it.
 */
internal fun DataProviders.cacheManager(): CacheManager = transactionRunner() as CacheManager

internal val DataProviders.cacheManager: CacheManager
    get() = cacheManager()
