/*
 * Reads structures from the structure cache and fills data linked to them through other data-layer
 * components. findStructure turns the first cached row for an id into a Structure via
 * readStructure. fillStructures uses the FillScope flags to choose whether models are filled,
 * construction data is filled, or both.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.tables.StructureCache
import app.configuration.FillScope
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.datalayer.StructureParts
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Structure

class StructureDao(instance: DataLayer) : DataLayerComponent(instance), StructureParts {
    /**
     * Only the first row is read, and a missing row gives null. A fresh StructureTempData is
     * passed for each lookup.
     */
    override fun findStructure(id: Long): Structure? {
        val result: DataResult =
            (cacheManager().cacheFor(CacheManager.CacheId.STRUCTURES) as StructureCache).resultFor(id)
        // use closes the cursor even though the result is returned from inside the block.
        result.use { cursor ->
            return if (cursor.moveToNext()) {
                readStructure(cursor, Structure.StructureTempData())
            } else null
        }
    }

    /**
     * This override of the interface method only delegates to fillStructures. The two-argument
     * overload below is the construction-data step that fillStructures calls.
     */
    override fun saveConstructionData(structures: Collection<Structure>, associatedCatalog: Catalog, scope: FillScope) =
        fillStructures(structures, associatedCatalog, scope)

    fun saveConstructionData(structures: Collection<Structure>, associatedCatalog: Catalog) {
        // The targets of the structures: their assembly locations, then their zones
        (instance.dataFor(DataLayer.DataLayerType.ASSEMBLY_LOCATIONS) as AssemblyLocationData).fill(structures, associatedCatalog)
        (instance.dataFor(DataLayer.DataLayerType.ZONES) as ZoneData).fill(structures, associatedCatalog)
    }

    // Columns are read by position, in the order of the structure query.
    fun readStructure(result: DataResult, data: Structure.StructureTempData): Structure {
        data.id = result.getLong(0)
        data.name = result.getString(1)
        data.price = result.asBigDecimalOrZero(2)
        data.catalogId = result.getInt(3)
        data.reference = result.getString(4)
        data.surface = result.asBigDecimalOrZero(5)
        val shadeOpacityStyle = result.getString(6)
        // A blank column gives DEACTIVATED, so an empty value skips fromValue. Any other text,
        // such as a non-empty style code, goes through fromValue.
        data.shadeOpacityStyle =
            if (shadeOpacityStyle.isBlank()) ShadeOpacityStyle.DEACTIVATED else ShadeOpacityStyle.fromValue(
                shadeOpacityStyle
            )
        val shadeRotationStyle = result.getString(7)
        data.shadeRotationStyle =
            if (shadeRotationStyle.isBlank()) ShadeRotationStyle.DEACTIVATED else ShadeRotationStyle.fromValue(
                shadeRotationStyle
            )
        data.isRoom = result.getBoolean(8)
        data.support = Structure.supportFromDBFlag(result.getInt(9))
        data.transformations = result.getInt(10)
        data.isShelf = result.getBoolean(11)
        data.needsShelf = result.getBoolean(12)
        // The given data object is filled in place before it is handed to the Structure
        // constructor.
        return Structure(data)
    }

    fun fillStructures(
        structures: Collection<Structure>,
        associatedCatalog: Catalog,
        fillScope: FillScope
    ) {
        // The two flags are checked independently, so models are filled before construction data
        // when both are set.
        if (fillScope.fillOther) {
            (instance.dataFor(DataLayer.DataLayerType.MODELS) as ModelDataAccess).fill(structures)
        }
        if (fillScope.fillConstructionData) {
            saveConstructionData(structures, associatedCatalog)
        }
    }
}
