/*
 * One maintenance call plus one lookup of a structure by id, returned as DataResult.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import app.datalayer.DataResult

/**
 * Read side of a catalog cache table, as StructureCache answers it.
 */
interface StructureProvider {
    fun deleteUnusedStructures()
    fun resultFor(structureId: Long): DataResult
}
