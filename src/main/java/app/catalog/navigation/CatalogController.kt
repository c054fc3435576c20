package app.catalog.navigation

import android.content.Context
import app.fields.switches.BaseNavigationController
import app.fields.switches.BaseNavigationController.BaseData
import app.ui.callbacks.ActionMarker
import app.ui.callbacks.FurnitureListener
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import app.ui.flow.DatasheetController
import com.google.common.base.Optional

/**
 * Navigation controller for furniture catalog items, with back, search and see-all buttons.
 */
interface CatalogController : BaseNavigationController<CatalogItem, CatalogController.CatalogButtons>, FurnitureListener, ActionMarker {
    /** The navigation data of the catalog. */
    fun data(): FurnitureCatalogState

    /** Where the catalog is shown, which decides its buttons. */
    fun displayMode(): DisplayMode

    /** The datasheet controller at the same location as this catalog. */
    fun datasheetController(): DatasheetController

    /** Tells the title listeners whether the catalog hides its own title; returns that flag. */
    fun notifyTitleChanged(): Boolean

    /** The dimensions entered on the parametric screens, once complete. */
    fun parametricInformation(): Optional<ParametricInformation>

    /** Whether the current step lists catalogs to search in. */
    val isForSearch: Boolean

    fun onFurnitureAddToCartClicked(furniture: Furniture, isParametricOutput: Boolean)

    fun onConfigurationVisualizeClicked(configuration: Configuration, isParametricOutput: Boolean)

    fun onFurnitureVisualizeClicked(furniture: Furniture, isParametricOutput: Boolean)

    fun onFurnitureWebClicked(furniture: Furniture)

    fun onFurnitureBookmarkClicked(furniture: Furniture, position: Int)

    fun onServerCaptureVisualizeClicked(serverCapture: ServerCapture)

    enum class CatalogButtons {
        BACK,
        SEARCH,
        SEE_ALL
    }

    /**
     * Each mode's flags are upper bounds; resource settings can still hide the search and see-all
     * buttons.
     */
    enum class DisplayMode(
        val displayBackButton: Boolean,
        private val displaySearchButton: Boolean,
        private val displaySeeAllButton: Boolean
    ) {
        DRAWER(true, true, true),
        FULLSCREEN(false, true, true),
        HOME(false, false, false),
        VISUALIZATION(true, true, true);

        /**
         * Search shows when the mode allows it and either resources do not hide it or the current
         * item is search results, so results always keep their search button.
         */
        fun displaySearchButton(context: Context, currentItem: CatalogItem): Boolean {
            val showInSearchView = CatalogItem.Kind.SEARCH_RESULTS == currentItem.kind
            val showInPreference = !context.resources.getBoolean(R.bool.hide_search_in_catalog)
            return displaySearchButton && (showInPreference || showInSearchView)
        }

        /**
         * See-all needs both the mode flag and the enable_category_see_all_button resource.
         */
        fun displaySeeAllButton(context: Context): Boolean {
            return displaySeeAllButton && context.resources.getBoolean(R.bool.enable_category_see_all_button)
        }
    }

    class FurnitureCatalogState : BaseData<CatalogItem, CatalogButtons, FurnitureSearch>() {
        override fun initSearch(): FurnitureSearch = FurnitureSearch()
        var visualizationMode = false

        /** Whether the catalog was opened straight on a search. */
        var initSearch = false

        /** Whether the catalog's navigation takes the whole screen. */
        var isFullscreen = false
            private set

        /**
         * Takes the display settings of the screen the catalog shows in: full screen when the
         * activity is, or in the configurator when its catalog is set to open full screen.
         */
        fun configure(
            displayMode: DisplayMode,
            activityFullscreen: Boolean,
            fullscreenCatalogInConfigurator: Boolean
        ) {
            isFullscreen = activityFullscreen ||
                    (displayMode == DisplayMode.VISUALIZATION && fullscreenCatalogInConfigurator)
        }

        // Visualization mode only applies when the catalog offers a filter or a "see all" entry
        fun setDisplayMode(
            displayMode: DisplayMode,
            catalogHasFilter: Boolean,
            catalogHasSeeAll: Boolean
        ) {
            // DRAWER, FULLSCREEN and HOME always clear the flag; VISUALIZATION sets it only with a
            // filter or see-all.
            visualizationMode = displayMode == DisplayMode.VISUALIZATION &&
                    (catalogHasFilter || catalogHasSeeAll)
        }
    }
}
