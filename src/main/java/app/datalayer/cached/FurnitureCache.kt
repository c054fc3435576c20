package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.tables.FurnitureTablesCache
import app.configuration.FillScope
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.datalayer.FurnitureParts
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Reads furniture from the furnitures table of the catalog cache.
 */
class FurnitureCache(instance: DataLayer) : DataLayerComponent(instance), FurnitureParts {

    private val table: FurnitureTablesCache
        get() = cacheManager().cacheFor(CacheManager.CacheId.FURNITURES) as FurnitureTablesCache

    override fun findByRef(reference: String): Furniture? = readFirst(table.resultsFor(null, reference))

    override fun getById(id: Long): Furniture? = readFirst(table.resultsFor(id, null))

    override fun fill(furniture: Collection<Furniture>, scope: FillScope) {
        // TODO: attach the linked data the scope asks for (variants, collections, dynamic fields,
        // ecolix options, options) once their loaders in this package build; until then the
        // furniture keeps only what its furnitures row holds.
    }

    private fun readFirst(result: DataResult): Furniture? = result.use {
        if (it.moveToNext()) readFurniture(it) else null
    }

    // Columns are read by position, in the order of FurnitureTablesCache.COLUMNS.
    private fun readFurniture(result: DataResult): Furniture {
        val data = Furniture.FurnitureTempData()
        data.initAsEmpty()
        data.id = result.getLong(0)
        data.name = result.getString(1)
        data.position = result.getLong(2)
        data.catalog = instance.catalogs().fromId(result.getLong(3))
        data.reference = result.getString(4)
        data.internalReference = result.getString(5)
        data.shortDescription = result.getOptionalString(6)
        data.description = result.getOptionalString(7)
        data.url = result.getStringOrNull(8)
        data.commentsNumber = result.getInt(9)
        data.popularity = result.getFloat(10)
        data.structureId = result.getLongOrNull(11)
        data.predefinedProjectId = result.getLongOrNull(12)
        data.dressingId = result.getOptionalLong(13)
        data.defaultThemeId = result.getOptionalLong(14)
        data.defaultShadeCategoryId = result.getOptionalLong(15)
        data.assemblyId = result.getOptionalLong(16)
        data.collectionId = result.getOptionalLong(17)
        data.price = result.asBigDecimalOrNull(18)
        data.ecotax = result.asBigDecimalOrNull(19)
        data.symbols = result.getOptionalString(20)
        data.x = result.asBigDecimalOrNull(21)
        data.y = result.asBigDecimalOrNull(22)
        data.z = result.asBigDecimalOrNull(23)
        data.xOverall = result.asBigDecimalOrNull(24)
        data.yOverall = result.asBigDecimalOrNull(25)
        data.zOverall = result.asBigDecimalOrNull(26)
        data.volume = result.asBigDecimalOrNull(27)
        data.weight = result.asBigDecimalOrNull(28)
        data.parcelCount = Optional.fromNullable((result.getRow()[29] as Number?)?.toInt())
        data.classifier = FurnitureClassifier.safeFromValue(result.getStringOrNull(30))
        data.collisionStatus = CollisionStatus.safeFromValue(result.getString(31))
        data.displayThemes = result.getBoolean(32)
        data.isModular = result.getBoolean(33)
        data.defaultConfigId = result.getStringOrNull(34)
        return Furniture(data)
    }
}
