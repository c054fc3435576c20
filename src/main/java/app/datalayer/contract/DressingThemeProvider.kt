/*
 * Declares the theme reads of one dressing. A single search picks its columns through
 * DressingThemeQueryMode, filters through a shade search output and an option restriction, and
 * sorts by SortingOrder; its rows come back as a DataResult. Beside it sits a cleanup of unused
 * themes that returns nothing.
 */
package app.datalayer.contract

import app.datalayer.DataResult
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * The dressing themes of the catalog cache: the themes of a dressing, searched by their shades.
 */
interface DressingThemeProvider {

    /**
     * What a theme search reads: every column, only the ids, or only a count.
     */
    enum class DressingThemeQueryMode {
        CLASSIC,
        IDS_ONLY,
        FOR_COUNT,
    }

    /**
     * The themes of the dressing [dressingId] matching [search], or only the theme [id] when
     * present.
     */
    fun searchThemes(
        id: Optional<Long>,
        dressingId: Long,
        search: ShadeSearch.ShadeSearchOutput,
        restrictedToDefinedOptions: Boolean,
        queryType: DressingThemeQueryMode,
        sortingOrder: SortingOrder
    ): DataResult

    /**
     * Deletes the themes that no dressing uses.
     */
    fun deleteUnusedThemes()
}
