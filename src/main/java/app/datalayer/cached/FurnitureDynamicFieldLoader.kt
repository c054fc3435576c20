/*
 * Loads the dynamic field values for a batch of furnitures with one link cache query. Each field
 * is appended to every furniture instance with the matching id, and then the full list goes to the
 * product sheet field data for linking. readDynamicField builds one field per row by filling a
 * reused holder.
 */
package app.datalayer.cached

import app.cache.tables.DynamicFieldLinkCache
import app.binding.lookup.CacheManager
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.fields.FieldableType
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.FurnitureDynamicField

class FurnitureDynamicFieldLoader(instance: DataLayer) : DataLayerComponent(instance) {
    fun attachDynamicFields(furnitures: Collection<Furniture>) {
        // Empty input skips both the query and the linking step.
        if (furnitures.isEmpty()) {
            return
        }

        // Duplicate ids are kept, so every instance with an id gets that id's fields.
        val furnituresById: MutableMap<Long, MutableList<Furniture>> = mutableMapOf()
        for (f in furnitures) {
            furnituresById.getOrPut(f.id()) { mutableListOf() }.add(f)
        }

        val allDynamicFields = mutableListOf<FurnitureDynamicField>()
        (cacheManager().cacheFor(CacheManager.CacheId.DYNAMIC_FIELD_LINKS) as DynamicFieldLinkCache)
            .resultsFor(furnituresById.keys, FieldableType.FURNITURE)
            .use { results ->
                val tempData: FurnitureDynamicField.FurnitureDynamicFieldTempData = FurnitureDynamicField.FurnitureDynamicFieldTempData()
                while (results.moveToNext()) {
                    val field: FurnitureDynamicField = readDynamicField(
                        results,
                        tempData,
                    )

                    // A row whose furniture id was not requested throws a NullPointerException
                    // here.
                    for (f in furnituresById[field.furnitureId()]!!) {
                        f.dynamicFields().add(field)
                    }

                    allDynamicFields.add(field)
                }
            }

        // Runs after the result is closed, with the fields of all furnitures at once.
        instance.productSheetFieldData().linkFurnitureFields(allDynamicFields)
    }

    fun readDynamicField(
        results: DataResult,
        tempData: FurnitureDynamicField.FurnitureDynamicFieldTempData,
    ): FurnitureDynamicField {
        // Columns 1 and 3 must be non-null or this throws; column 2 is not read, and text and
        // number values may be absent.
        tempData.id = results.asLongOrZero(0)
        tempData.furnitureId = results.asLongOrNull(1)!!
        tempData.dynamicFieldItemId = results.asLongOrNull(3)!!
        tempData.textValue = results.asOptString(4)
        tempData.numericValue = results.asOptBigDecimal(5)
        return FurnitureDynamicField(tempData)
    }
}
