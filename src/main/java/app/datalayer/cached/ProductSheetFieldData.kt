/*
 * Resolves product sheet fields by id or by catalog, and keeps up to 50 recently loaded fields in
 * an in-memory Guava cache. linkFurnitureFields takes cache hits first and loads only the missing
 * ids through the PRODUCT_SHEET_FIELDS provider. It then attaches each field to its furniture
 * item. fieldsOfCatalog always queries the provider. Every loaded row is written back into the
 * memory cache, and invalidate clears it.
 */
package app.datalayer.cached

import app.util.AppUtils
import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.server.FurnitureDynamicField
import com.talrerel.osmose.core.model.objects.server.ProductSheetField
import app.binding.lookup.CacheManager
import app.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.ProductSheetFieldProvider
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult

class ProductSheetFieldData internal constructor(instance: DataLayer) :
    DataLayerComponent(instance) {
    /**
     * The cache holds at most 50 entries, and Guava evicts entries beyond that size. A later
     * lookup can therefore miss and reload from the provider.
     */
    val PRODUCT_SHEET_FIELD_MEMORY_CACHE: Cache<Long, ProductSheetField> = CacheBuilder.newBuilder()
        .maximumSize(50)
        .build<Long, ProductSheetField>()

    override fun invalidate() {
        PRODUCT_SHEET_FIELD_MEMORY_CACHE.invalidateAll()
    }

    fun linkFurnitureFields(furnitureItems: Collection<FurnitureDynamicField>) {
        // Empty input returns before the cache or the provider is touched.
        if (furnitureItems.isEmpty()) {
            return
        }

        val missingFieldIds: MutableSet<Long> = LinkedHashSet<Long>()
        val fieldsByIds: MutableMap<Long, ProductSheetField> = LinkedHashMap<Long, ProductSheetField>()
        for (furnitureItem in furnitureItems) {
            val field: ProductSheetField? = this.PRODUCT_SHEET_FIELD_MEMORY_CACHE.getIfPresent(
                furnitureItem.dynamicFieldId()
            )
            if (field == null) {
                missingFieldIds.add(furnitureItem.dynamicFieldId())
                continue
            }
            fieldsByIds.put(furnitureItem.dynamicFieldId(), field)
        }

        if (!missingFieldIds.isEmpty()) {
            // Passes no catalog id and only the missing ids. The loaded fields are merged into
            // fieldsByIds next to the cache hits.
            this.loadFields(fieldsByIds, Optional.absent<Long>(), missingFieldIds)
        }

        for (furnitureItem in furnitureItems) {
            // An id the provider did not return maps to null here, so that item's linked item is
            // set to null.
            furnitureItem.setLinkedItem(fieldsByIds.get(furnitureItem.dynamicFieldId()))
        }
    }

    fun fieldsOfCatalog(catalogId: Long): Collection<ProductSheetField> {
        val fieldsByIds: MutableMap<Long, ProductSheetField> = LinkedHashMap<Long, ProductSheetField>()

        // Passes the catalog id with an empty id list. The rows also refresh the memory cache.
        loadFields(fieldsByIds, Optional.of<Long>(catalogId), emptyList())
        return fieldsByIds.values
    }

    private fun loadFields(
        fieldsByIds: MutableMap<Long, ProductSheetField>, catalogId: Optional<Long>,
        fieldIds: Collection<Long>
    ) {
        val fields: DataResult = (cacheManager().cacheFor(CacheManager.CacheId.PRODUCT_SHEET_FIELDS) as ProductSheetFieldProvider).resultsFor(catalogId, fieldIds)
        fields.use { result ->
            val data: ProductSheetField.ProductSheetFieldTempData = ProductSheetField.ProductSheetFieldTempData()

            while (result.moveToNext()) {
                val field: ProductSheetField = this.extractField(result, data)
                PRODUCT_SHEET_FIELD_MEMORY_CACHE.put(field.id(), field)
                fieldsByIds.put(field.id(), field)
            }
        }
    }

    private fun extractField(
        r: DataResult,
        data: ProductSheetField.ProductSheetFieldTempData
    ): ProductSheetField {
        data.id = r.getLong(0)
        // Column 1 is not read. Columns 2 to 8 map to type, name, position, icon, units, search
        // type and search name.
        data.type = FieldType.fromValue(r.getString(2))
        data.name = AppUtils.capitalize(r.getString(3))
        data.position = r.getLong(4)
        data.icon = r.getOptionalString(5)
        data.units = r.getOptionalString(6)
        data.predefinedSearchField = Optional.absent<SearchField>()
        data.searchType = FieldSearchType.fromValue(r.getString(7))
        data.searchName = r.getOptionalString(8)

        return ProductSheetField(data)
    }
}
