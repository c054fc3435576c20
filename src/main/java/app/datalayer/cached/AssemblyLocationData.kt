/*
 * Loads assembly locations for modifiables and attaches male locations to accessories, reading
 * rows from the assembly-location cache that cacheManager supplies. fill wires the location and
 * count queries, a row-to-location converter and two key readers into a
 * ModifiableUtils.ModifiableInput. It hands that input to ModifiableUtils.fill together with a
 * small per-location count cache. fillMaleLocations runs its own query and links rows back to
 * accessories by target location id. invalidate clears the count cache.
 */
package app.datalayer.cached

import app.datalayer.BaseDataLayer
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.binding.lookup.CacheManager
import app.cache.tables.AssemblyLocationCache
import app.configuration.ModifiableUtils
import app.function.BiFunction
import app.function.Function2
import app.function.TriFunction
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.AssemblyMaleLocation
import com.talrerel.osmose.core.model.objects.server.AssemblyTags
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog

class AssemblyLocationData(instance: DataLayer) : BaseDataLayer(instance) {
  /**
   * This is `AssemblyLocationId -> (FileableId -> attachedCount)`
   */
  private val cachedCountByLocation =
      CacheBuilder.newBuilder().maximumSize(50).build<Long, MutableMap<Long, Long>>()

  /**
   * Drops every entry of the count cache, which holds at most 50 locations and is passed into each
   * fill call as input.cache.
   */
  override fun invalidate() {
    cachedCountByLocation.invalidateAll()
  }

  fun fill(accessorizables: Collection<Modifiable>, associatedCatalog: Catalog) {
    // Every row converted during this call shares this one temp object: extractLocation overwrites
    // the same fields on it each time before building an AssemblyLocation from it.
    val data: AssemblyLocation.LocationTempData = AssemblyLocation.LocationTempData()
    val input = ModifiableUtils.ModifiableInput()
    input.cache = cachedCountByLocation
    input.modifiables = accessorizables
    input.associatedCatalog = associatedCatalog
    input.type = Modifiable.ModifiableType.ACCESSORIES
    // Both query callbacks look up the location cache again on each call. This one orders its rows
    // by the catalog's assembly location sorting.
    input.fileableQuery = object : TriFunction<String, Collection<Long>, Collection<Long>, DataResult> {
        override fun apply(fileableType: String, fileableIds: Collection<Long>, assemblyIds: Collection<Long>): DataResult {
            return locations()
                    .databaseResultFor(
                            fileableType,
                            fileableIds,
                            assemblyIds,
                            associatedCatalog.sorting().assemblyLocations
                    )
        }
      }
    input.containerQuery = object : Function2<Collection<Long>, DataResult> {
        override fun apply(assemblyIds: Collection<Long>): DataResult {
          return locations()
                  .countResultFor(assemblyIds)
        }
      }
    input.targetExtractor =
        BiFunction<DataResult, Catalog, BaseTarget> { dbResult, catalog -> extractLocation(dbResult, catalog, data) }
    // Rows are grouped by column 20 and take their container id from column 19, read through the
    // two ColumnSelector instances.
    input.groupKeyExtractor = ColumnSelector.firstColumnMapper
    input.containerId = ColumnSelector.secondColumnMapper
    ModifiableUtils.fill(input)
  }

  private fun locations(): AssemblyLocationCache =
      cacheManager().cacheFor(CacheManager.CacheId.ASSEMBLY_LOCATIONS) as AssemblyLocationCache

  fun fillMaleLocations(accessories: Collection<Accessory>) {
    val accessoriesByLocation: MutableMap<Long, MutableList<Accessory>> = LinkedHashMap()
    for (accessory in accessories) {
      // Accessories that already carry male locations are left out, so they are neither queried
      // nor given more entries.
      if (!accessory.getMaleLocations().isEmpty()) {
        continue
      }

      // The rest are grouped by fileableInfo.second, and LinkedHashMap keeps the order in which
      // locations were first seen. For example, A and B with 7 and C with 9 give {7: [A, B], 9:
      // [C]}.
      val targetLocId: Long = accessory.fileableInfo.second
      var targetAccessories: MutableList<Accessory>? = accessoriesByLocation[targetLocId]
      if (targetAccessories == null) {
        targetAccessories = ArrayList()
        accessoriesByLocation[targetLocId] = targetAccessories
      }
      targetAccessories.add(accessory)
    }
    // With no location to look up, no query runs.
    if (accessoriesByLocation.isEmpty()) {
      return
    }

    locations()
        .databaseResultForMale("accessory", accessoriesByLocation.keys)
        .use { result ->
          while (result.moveToNext()) {
            // Column 2 holds the location id the row belongs to. Rows whose id is not among the
            // map's keys are skipped.
            val targetAccessories: MutableList<Accessory>? =
                accessoriesByLocation[result.asLongOrZero(2)]
            if (targetAccessories != null) {
              // One AssemblyMaleLocation is built per row, and the same instance is added to each
              // accessory of that location, so for location 7 above, A and B share it.
              val male: AssemblyMaleLocation =
                  AssemblyMaleLocation(result.asLongOrZero(0), AssemblyTags.tagsFromString(result.asStringOrEmpty(1)))
              for (target in targetAccessories) {
                target.getMaleLocations().add(male)
              }
            }
          }
        }
  }

  private class ColumnSelector : Function2<DataResult, Long> {
    private val column: Int

    constructor(column: Int) {
      this.column = column
    }

    /**
     * Selector 0 reads column 20 and selector 1 reads column 19. Any other value throws
     * NullPointerException, and only 0 and 1 are created, in the companion.
     */
    override fun apply(result: DataResult): Long {
      when (column) {
        0 -> return result.asLongOrZero(20)
        1 -> return result.asLongOrZero(19)
        else -> throw NullPointerException()
      }
    }

    companion object {
      val firstColumnMapper: Function2<DataResult, Long> = ColumnSelector(0)

      val secondColumnMapper: Function2<DataResult, Long> = ColumnSelector(1)
    }
  }

  /**
   * Reads column 0 and columns 2 to 18 into the shared temp object, with null flags read as false.
   * Column 1 is not read here, and columns 19 and 20 are left to the ColumnSelector readers.
   */
  private fun extractLocation(
          result: DataResult,
          catalog: Catalog,
          data: AssemblyLocation.LocationTempData
  ): AssemblyLocation {
    data.id = result.asLongOrZero(0)
    data.name = result.asStringOrEmpty(2)
    data.guidance = result.asOptString(3)
    data.zonesGuidance = result.asOptString(4)
    data.locationTab = result.asOptString(5)
    data.zonesTab = result.asOptString(6)

    data.internalId = result.asStringOrEmpty(7)
    data.tags = AssemblyTags.tagsFromString(result.asStringOrEmpty(8))
    data.position = result.asLongOrZero(9)
    data.configTarget = result.asStringOrNull(10)
    data.overridable = result.asBoolOrFalse(11)
    data.filterable = result.asBoolOrFalse(12)
    data.autoApplyEverywhere = result.asBoolOrFalse(13)
    data.autoAddOnTheme = result.asBoolOrFalse(14)
    data.removable = result.asBoolOrFalse(15)
    data.rotatable = result.asBoolOrFalse(16)
    data.allowParentRotation = result.asBoolOrFalse(17)
    data.allowShadePanel = result.asBoolOrFalse(18)

    data.catalog = catalog

    return AssemblyLocation(data)
  }
}
