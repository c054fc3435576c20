/*
 * Three queries on assembly locations, each returning DataResult rows.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import app.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder

/**
 * Read side of a catalog cache table, as AssemblyLocationCache answers it.
 */
interface AssemblyLocationProvider {
    /**
     * Filters by fileable type and ids and by assembly ids, then sorts in the given order.
     */
    fun databaseResultFor(fileableType: String, fileableIds: Collection<Long>, assemblyIds: Collection<Long>, sorting: SortingOrder): DataResult
    /**
     * A count query that takes only the assembly ids.
     */
    fun countResultFor(assemblyIds: Collection<Long>): DataResult
    fun databaseResultForMale(fileableType: String, fileableIds: Collection<Long>): DataResult
}
