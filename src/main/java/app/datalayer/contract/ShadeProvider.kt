/*
 * Declares the shade reads of the catalog cache. One search works on a part instance of a
 * configuration and can be narrowed to one shade by id, reference or configuration choice; the
 * other is a check of one shade against an instance's dressing shades. The three narrowing
 * parameters of searchShades default to null, so callers that skip them must name the later
 * arguments. A cleanup of unused shades and a search preparation step complete the contract.
 */
package app.datalayer.contract

import app.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * The shades of the catalog cache: searched for a part instance of a configuration, and matched
 * against the dressings.
 */
interface ShadeProvider {

    /**
     * What a shade search reads: every column, only a count, or only the ids.
     */
    enum class ShadeRequestType {
        /**
         * These are the same three modes as DressingThemeQueryMode but in another order, so the
         * ordinals of the two enums do not line up.
         */
        CLASSIC,
        FOR_COUNT,
        IDS_ONLY,
    }

    /**
     * The shades available for [instance] of [target], matching [search], optionally one shade
     * given by its id, reference or configuration choice.
     */
    fun searchShades(
        shadeId: Long? = null,
        shadeRef: String? = null,
        shadeConfigChoice: String? = null,
        target: Configuration,
        instance: PartInstance,
        search: ShadeSearch.ShadeSearchOutput,
        mode: ShadeRequestType,
        sorting: SortingOrder
    ): DataResult

    /**
     * One row telling whether the shade given by its id, reference or configuration choice is one
     * of the dressing shades of [instance].
     */
    fun findDressingShades(shadeId: Long?, shadeRef: String?, shadeConfigChoice: String?, instance: PartInstance): DataResult

    fun deleteUnusedShades()

    fun prepareSearch()
}
