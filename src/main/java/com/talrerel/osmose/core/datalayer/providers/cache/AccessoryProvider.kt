/*
 * Answers accessory queries over the catalog cache as DataResult rows and offers two maintenance
 * calls: deleting unused accessories and filling a search table. The two databaseResultFor
 * overloads differ in scope. One starts from a whole configuration, with location, compatibility,
 * relationship, defaults-only, new-system and sorting options. The other starts from a single part
 * instance.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import app.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * The accessories of the catalog cache: found for a configuration, by the assembly links or by
 * the accessory relationships of its furniture.
 */
interface AccessoryProvider {
    /**
     * Nothing is returned, so the effect shows only in later queries.
     */
    fun deleteUnusedAccessories()

    /** Fills the search table of the configuration choices of the accessories. */
    fun prepareSearch()

    /** The accessory relationships, when the furniture [furnitureId] has any. */
    fun accessoryRelationshipsFor(furnitureId: Long): DataResult

    /** The accessories of [target]'s furniture, optionally narrowed as the arguments give. */
    fun databaseResultFor(
        accessoryId: Long?,
        accessoryRef: String?,
        accessoryConfigChoice: String?,
        target: Configuration,
        partLocation: PartInstance.PartLocation?,
        partCompatibility: PartInstance.PartCompatibility?,
        relationShipId: Long?,
        onlyDefaults: Boolean,
        useNewSystem: Boolean,
        sorting: SortingOrder
    ): DataResult

    /** The assembly links of the accessories matching [partInstance]. */
    fun databaseResultFor(
        accessoryId: Long?,
        accessoryRef: String?,
        accessoryConfigChoice: String?,
        partInstance: PartInstance
    ): DataResult
}
