package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import java.io.Serializable

/**
 * One step of the catalog navigation: what it holds ([type]) and how it is shown ([kind]), with the
 * action that ends a parametric choice ([endAction]).
 */
class CatalogItem(
    val type: Type,
    val kind: Kind,
    val endAction: Action? = null,
    val datasheetTitle: String? = null,
) : Serializable {

    /** What the step holds. */
    enum class Type {
        CATALOGS,
        CATEGORIES,
        MAIN_CATEGORIES,
        CONFIGURATION,
        FURNITURES,
        OTHER
    }

    /** How the step is shown. */
    enum class Kind {
        SPRINGBOARD,
        CATALOGS,
        CATALOGS_FOR_SEARCH,
        SEARCH_RESULTS,
        DIRECT_CHILDREN,
        ALL_CHILDREN,
        BOOKMARKS,
        COLLECTION,
        COLLECTION_FOR_REPLACEMENT,
        CONTACT_FORM,
        DATASHEET,
        PARAMETRIC_DIMENSIONS,
        PARAMETRIC_DIMENSIONS_OPTISSIME,
        PARAMETRIC_ITEM_COUNT,
        PARAMETRIC_ITEM_COUNT_OPTISSIME
    }

    /** What is done with the furniture at the end of a parametric choice. */
    enum class Action {
        ADD_TO_CART,
        DISPLAY_CATEGORY,
        VISUALIZE
    }

    companion object {
        private const val serialVersionUID = 1L

        /** The same step, shown another way. */
        @JvmStatic
        fun withKind(item: CatalogItem, kind: Kind): CatalogItem =
            CatalogItem(item.type, kind, item.endAction, item.datasheetTitle)
    }
}
