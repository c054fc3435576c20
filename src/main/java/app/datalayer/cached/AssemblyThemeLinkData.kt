/*
 * Reads the rows that the assembly theme links cache returns for one id and builds an
 * AssemblyThemeLink from each, keeping cursor order. The use block closes the cursor even if
 * building a link throws.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.tables.AssemblyThemeLinkCache
import app.datalayer.contract.DataIndex
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import com.talrerel.osmose.core.model.objects.server.AssemblyThemeLink
import java.util.ArrayList

internal class AssemblyThemeLinkData(instance: DataLayer) : DataLayerComponent(instance) {
    fun getAssemblyThemeLinks(id: Long): MutableList<AssemblyThemeLink> {
        val result: MutableList<AssemblyThemeLink> = ArrayList()
        val cursor = (cacheManager().cacheFor(CacheManager.CacheId.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkCache)
                .resultFor(id)

        cursor.use { cursor ->
            while (cursor.moveToNext()) {
                // Columns 0 to 3 become longs that default to zero, column 4 a boolean that
                // defaults to false, column 5 a string that defaults to empty, and column 6 an
                // optional string.
                val assemblyThemeLink = AssemblyThemeLink(
                        cursor.asLongOrZero(0),
                        cursor.asLongOrZero(1), cursor.asLongOrZero(2),
                        cursor.asLongOrZero(3), cursor.asBoolOrFalse(4),
                        cursor.asStringOrEmpty(5), cursor.asOptString(6)
                )
                result.add(assemblyThemeLink)
            }
        }

        return result
    }
}
