/*
 * Offers only one maintenance call, and it returns nothing.
 */
package com.talrerel.osmose.core.datalayer.providers.cache


/**
 * Read side of a catalog cache table, as CollectionCache answers it.
 */
interface CollectionProvider {
    fun deleteUnusedCollections()
}
