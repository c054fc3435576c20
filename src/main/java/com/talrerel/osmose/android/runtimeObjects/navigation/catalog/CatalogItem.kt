/*
 * Describes a catalog navigation step as a serializable value. The companion's factories fix its
 * Type and Kind: datasheets are CONFIGURATION with DATASHEET, collections and bookmarks are
 * FURNITURES, a category is FURNITURES or CATEGORIES depending on whether it has child items, and
 * a parametric category becomes an OTHER step on a dimensions screen. company, configuration(),
 * furniture() and parametricConfiguration are worked out from the stored fields on every call. The
 * mutable parts are scrollPosition and the ConfigurationPair fields.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import android.content.Context
import app.datalayer.DataLayer
import app.datalayer.cached.CachedCategoryData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import app.database.DataManager
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import app.navigation.FragmentNavigator
import java.io.Serializable

/**
 * One step of the catalog navigation: what it holds ([type]) and how it is shown ([kind]), in which
 * catalog and category, with the furniture or configuration it is about ([configurationPair] and
 * [collection]) and the action that ends a parametric choice ([endAction]).
 */
class CatalogItem(
    val type: Type,
    val kind: Kind,
    val catalog: Catalog? = null,
    val category: Category? = null,
    val configurationPair: ConfigurationPair? = null,
    val collection: Configuration? = null,
    val endAction: Action? = null,
    val datasheetTitle: String? = null,
) : Serializable, FragmentNavigator.NavigationItem {

    /** Catalog steps always stay in the hierarchy as parents. */
    override val isPersistent: Boolean
        get() = false

    /** The first list position shown when the step was left, to scroll back to on return. */
    var scrollPosition: Int? = null
        /**
         * Only storeScrollPosition writes it. It is serialized with the item, and the copies made
         * by withKind start at null.
         */
        private set

    /**
     * Passing null clears the stored position.
     */
    fun storeScrollPosition(position: Int?) {
        scrollPosition = position
    }

    /** The furniture shown, and its configuration once one is chosen. */
    class ConfigurationPair(var furnitureId: Long?, var configuration: Configuration?) : Serializable

    /** The company of the item's catalog, else of its category; null when neither has one. */
    val company: Company?
        get() = catalog?.let { DataManager.companies().getCompanyOf(it) }
            ?: category?.let { DataManager.companies().getCompanyOf(it) }

    /** The configuration of the step, when it has one. */
    fun configuration(): Configuration? = configurationPair?.configuration ?: collection

    /** The furniture of the step's configuration, when it has one. */
    fun furniture(): Furniture? = configuration()?.furniture()

    /** The parametric rules of the step: those of its furniture, else those of its catalog. */
    val parametricConfiguration: ParametricConfiguration?
        get() = furniture()?.parametricConfiguration() ?: catalog?.parametricConfiguration()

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
        /**
         * childOf gives this kind to every category without a parametric entry point, and
         * fromCategory also uses it for the parent it builds.
         */
        DIRECT_CHILDREN,
        ALL_CHILDREN,
        /**
         * Used by empty(), which sets no catalog, category or configuration, so company,
         * configuration() and parametricConfiguration are all null.
         */
        BOOKMARKS,
        /**
         * fromCollection stores the configuration both in the pair and as collection, so
         * configuration() returns it through the pair.
         */
        COLLECTION,
        /**
         * Built like COLLECTION by fromConfiguration, with the configuration to replace in both
         * the pair and collection.
         */
        COLLECTION_FOR_REPLACEMENT,
        CONTACT_FORM,
        /**
         * forFurniture and fromFurniture set a pair that holds only a furniture id.
         * configuration() and furniture() therefore stay null until a configuration is set in the
         * pair, and parametricConfiguration falls back to the catalog's.
         */
        DATASHEET,
        /**
         * Chosen by dimensionsKind for every entry point other than OPTIMUM_OPTISSIME, and for a
         * null category.
         */
        PARAMETRIC_DIMENSIONS,
        /**
         * Chosen only when the category's entry point is OPTIMUM_OPTISSIME.
         */
        PARAMETRIC_DIMENSIONS_OPTISSIME,
        /**
         * isParametricDisplay is true for this kind and the three other parametric kinds, and
         * false for the remaining eleven.
         */
        PARAMETRIC_ITEM_COUNT,
        PARAMETRIC_ITEM_COUNT_OPTISSIME;

        /** Whether the step is one of the parametric entry screens (dimensions or item count). */
        val isParametricDisplay: Boolean
            get() = this == PARAMETRIC_DIMENSIONS || this == PARAMETRIC_DIMENSIONS_OPTISSIME ||
                this == PARAMETRIC_ITEM_COUNT || this == PARAMETRIC_ITEM_COUNT_OPTISSIME
    }

    /** What is done with the furniture at the end of a parametric choice. */
    enum class Action {
        ADD_TO_CART,
        /**
         * childOf sets this action on the dimensions step of a parametric category.
         */
        DISPLAY_CATEGORY,
        VISUALIZE
    }

    /**
     * Every factory builds its step through the constructor. withKind keeps every field but passes
     * the same ConfigurationPair object, so setting furnitureId or configuration on the copy
     * changes the original too.
     */
    companion object {
        /**
         * Serialization checks this value against the reading class; a different value makes
         * stored items fail to deserialize with InvalidClassException.
         */
        private const val serialVersionUID = 1L

        /** The same step, shown another way. */
        @JvmStatic
        fun withKind(item: CatalogItem, kind: Kind): CatalogItem =
            CatalogItem(
                item.type, kind, item.catalog, item.category, item.configurationPair, item.collection,
                item.endAction, item.datasheetTitle,
            )

        /** The datasheet of a furniture of the catalog, reached from the category. */
        @JvmStatic
        fun forFurniture(catalog: Catalog?, category: Category?, furnitureId: Long, datasheetTitle: String?): CatalogItem =
            CatalogItem(
                Type.CONFIGURATION, Kind.DATASHEET, catalog, category,
                ConfigurationPair(furnitureId, null), datasheetTitle = datasheetTitle,
            )

        /**
         * The dimensions screen of a parametric configuration, reached from the category: the
         * category's entry point chooses the optissime screen, and [endAction] is done once the
         * dimensions are entered.
         */
        @JvmStatic
        fun forConfiguration(catalog: Catalog?, category: Category?, configuration: Configuration, endAction: Action): CatalogItem =
            CatalogItem(
                Type.OTHER, dimensionsKind(category), catalog, category,
                ConfigurationPair(configuration.furniture().id(), configuration), endAction = endAction,
            )

        /**
         * The step opened by a click on [category] from [parent]: a category with a parametric
         * entry point first asks for the dimensions, then shows its children; any other category
         * lists its furnitures when it has items, else its sub-categories.
         */
        @JvmStatic
        fun childOf(context: Context, parent: CatalogItem, category: Category): CatalogItem =
            if (category.parametricEntryPoint().needsParametricData) {
                // A parametric category gets an OTHER step with no configuration, and its catalog
                // comes from parent rather than from the category. An OPTIMUM_OPTISSIME entry
                // point gives PARAMETRIC_DIMENSIONS_OPTISSIME, and any other gives
                // PARAMETRIC_DIMENSIONS.
                CatalogItem(Type.OTHER, dimensionsKind(category), parent.catalog, category, endAction = Action.DISPLAY_CATEGORY)
            } else {
                // For example, a category with child items gives FURNITURES with DIRECT_CHILDREN,
                // and one without gives CATEGORIES. children() chooses the same way, and treats a
                // missing category as having no items.
                CatalogItem(
                    if (category.hasChildItems()) Type.FURNITURES else Type.CATEGORIES,
                    Kind.DIRECT_CHILDREN, parent.catalog, category,
                )
            }

        /**
         * The steps that show the children of the category of [item] (once its parametric data is
         * entered), the way [kind] says: its furnitures when it has items, else its sub-categories.
         */
        @JvmStatic
        fun children(item: CatalogItem, kind: Kind): List<CatalogItem> =
            listOf(
                CatalogItem(
                    if (item.category?.hasChildItems() == true) Type.FURNITURES else Type.CATEGORIES,
                    kind, item.catalog, item.category,
                ),
            )

        /** The datasheet of a furniture; [action], when given, is what the datasheet offers first. */
        @JvmStatic
        fun fromFurniture(furniture: Furniture, action: Action?): CatalogItem =
            CatalogItem(
                Type.CONFIGURATION, Kind.DATASHEET, furniture.catalog(), null,
                ConfigurationPair(furniture.id(), null), endAction = action,
            )

        /** The user's bookmarks, in no catalog or category. */
        @JvmStatic
        fun empty(): CatalogItem = CatalogItem(Type.FURNITURES, Kind.BOOKMARKS)

        /** The collection of a configuration shown in the scene. */
        @JvmStatic
        fun fromCollection(configuration: Configuration): CatalogItem =
            CatalogItem(
                Type.FURNITURES, Kind.COLLECTION, configuration.furniture().catalog(), null,
                ConfigurationPair(configuration.furniture().id(), configuration), configuration,
            )

        /** The collection of a configuration of the scene, to pick the furniture that replaces it. */
        @JvmStatic
        fun fromConfiguration(toReplace: Configuration): CatalogItem =
            CatalogItem(
                Type.FURNITURES, Kind.COLLECTION_FOR_REPLACEMENT, toReplace.furniture().catalog(), null,
                ConfigurationPair(toReplace.furniture().id(), toReplace), toReplace,
            )

        /**
         * The step opened on the category of [categoryId] (as a click on it from its catalog
         * does), read from the data layer off the main thread; fails when there is no such
         * category.
         */
        @JvmStatic
        fun fromCategory(context: Context, categoryId: Long): Single<CatalogItem> =
            Single.fromCallable {
                // fromCallable runs this only on subscription, on an io thread. Any exception
                // thrown here, including a failed cast of the data layer's result, reaches the
                // subscriber as an error on the main thread.
                val categories = DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData
                val category = categories.getCategory(categoryId)
                    ?: throw IllegalArgumentException("Category not found : $categoryId")
                // The parent is built from the category's own catalog, so childOf gives the step
                // that catalog, as a click from that catalog would.
                childOf(context, CatalogItem(Type.CATEGORIES, Kind.DIRECT_CHILDREN, category.catalog()), category)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        /**
         * Reads only the entry point: unlike childOf, forConfiguration calls it without checking
         * needsParametricData.
         */
        private fun dimensionsKind(category: Category?): Kind =
            if (category?.parametricEntryPoint() == ParametricEntryPoint.OPTIMUM_OPTISSIME) Kind.PARAMETRIC_DIMENSIONS_OPTISSIME
            else Kind.PARAMETRIC_DIMENSIONS
    }
}
