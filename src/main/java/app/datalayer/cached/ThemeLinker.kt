/*
 * Reads theme link rows from the theme links cache in two request modes. CLASSIC rows become
 * ThemeLink objects added to their theme. SHADE_IDS_ONLY rows give only the id in their first
 * column, which is collected into a set.
 */
package app.datalayer.cached

import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.binding.lookup.CacheManager
import app.datalayer.contract.DressingThemeLinkProvider
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.ThemeLink

class ThemeLinker(instance: DataLayer) : DataLayerComponent(instance) {
    fun attachLinks(themes: Collection<Theme>) {
        // If several themes share an id, only the last one is kept and receives the links.
        val themesById = themes.associateBy { t -> t.id() }
        (cacheManager().cacheFor(CacheManager.CacheId.THEME_LINKS) as DressingThemeLinkProvider).resultFor(themesById.keys, DressingThemeLinkProvider.ThemeLinkRequestType.CLASSIC).use { results ->
            while (results.moveToNext()) {
                // Null numbers read as 0 and null text as empty; BasePart turns the category
                // string in column 5 into a list.
                val link = ThemeLink(
                    results.asLongOrZero(0),
                    results.asLongOrZero(1),
                    results.asLongOrZero(2),
                    results.asLongOrZero(3),
                    results.asStringOrEmpty(4),
                    BasePart.categoriesAsList(results.asStringOrEmpty(5)),
                    results.asOptString(6),
                )
                // A row whose theme id was not requested throws a NullPointerException.
                themesById[link.themeId()]!!.addLink(link)
            }
        }
    }

    fun fetchShadeIds(themeIds: Set<Long>): Set<Long> {
        val out = mutableSetOf<Long>()
        (cacheManager().cacheFor(CacheManager.CacheId.THEME_LINKS) as DressingThemeLinkProvider).resultFor(themeIds, DressingThemeLinkProvider.ThemeLinkRequestType.SHADE_IDS_ONLY).use { results ->
            while (results.moveToNext()) {
                // Duplicate ids collapse in the set, and a null id is added as 0.
                out.add(results.asLongOrZero(0))
            }
        }
        return out
    }
}
