/*
 * Drives one catalog browsing panel, and its placement key decides the display mode, the paired
 * datasheet controller and whether a furniture tap opens a new activity. The base navigation class
 * reports changes through onNavigationChangedInternal and onNavigationItemChanged. These clear
 * stale parametric dimensions and recompute the back, search and see-all buttons. Furniture and
 * configuration actions all pass through takeActionOnConfiguration, which either pushes a
 * parametric screen to collect dimensions or runs the requested action (add to cart, visualize).
 * The parametric state is shared by these paths and is the only state this class writes to the
 * instance bundle.
 */
package app.catalog.controller

import android.os.Bundle
import com.google.common.base.Optional
import app.activities.base.BaseActivity
import com.talrerel.osmose.android.activities.CatalogActivity
import app.fields.switches.BaseController.ControllerPlacement
import app.fields.switches.BaseNavigationController
import app.catalog.navigation.CatalogController
import app.ui.util.AnimationMode
import app.catalog.navigation.CatalogListener
import app.catalog.navigation.VisibilityListener
import app.ui.flow.DatasheetController
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.navigation.catalog.CatalogNavigationFactory
import app.ui.util.CartSnackbarAction
import app.ui.util.BookmarksHelper
import app.cache.ControllerUtils
import app.cache.ControllerUtils.ProjectReadingErrorHandler
import app.ui.util.UrlLauncher
import app.navigation.model.NavigationDrawerItem
import app.analytics.ServiceLocator
import app.cart.recap.CartControllerImpl
import catalog.logs.CameraError.ErrorFactory
import app.cache.ConfiguratorOpener
import app.configurator.state.ProjectState
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import app.datalayer.AppSession
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.HashSet

/**
 * instanceKey never changes after construction, and each placement-dependent choice is a when over
 * it; a key that a branch does not list throws IllegalArgumentException there.
 */
class CatalogControllerImpl(val instanceKey: ControllerPlacement) :
    BaseNavigationControllerImpl<CatalogItem, CatalogController.CatalogButtons, FurnitureSearch>(instanceKey), CatalogController {

    /**
     * Holds the dimensions entered on parametric screens; its controller back-reference is set
     * only between bind and unbind.
     */
    val parametric = ParametricController()
    /**
     * Listeners are kept here by interface so that title and button notifications reach only the
     * matching objects.
     */
    private val listeners = CatalogListeners()

    override fun onNavigationChangedInternal(newNavigation: ArrayList<CatalogItem>) {
        super.onNavigationChangedInternal(newNavigation)
        // True when no item of the new hierarchy is a parametric dimensions screen, meaning the
        // user has left the parametric flow; an empty hierarchy also gives true.
        val shouldReset =
            newNavigation.none { item ->
                item.kind === CatalogItem.Kind.PARAMETRIC_DIMENSIONS || item.kind === CatalogItem.Kind.PARAMETRIC_DIMENSIONS_OPTISSIME
            }
        if (shouldReset) {
            // Clears the entered values, the consumed flag and the type, so the next parametric
            // configuration starts with no leftover dimensions.
            val state = parametric.data()
            state.consumed = false
            state.bigDecimals.clear()
            state.integers.clear()
            state.parametricType = null
        }
    }

    override fun onNavigationItemChanged(item: CatalogItem) {
        // Button states are left untouched until the base controller reports it is ready.
        if (!isReady) return
        val type = item.kind
        val isBookmarksMenuItem = type === CatalogItem.Kind.BOOKMARKS
        // Only category listings shown as direct children or a springboard allow search and
        // see-all; for example, a SPRINGBOARD item of Type FURNITURES is false here, though search
        // can still appear for it through the FURNITURES check below.
        val canSearchInCatalog =
            (type === CatalogItem.Kind.DIRECT_CHILDREN || type === CatalogItem.Kind.SPRINGBOARD) &&
                (
                    item.type === CatalogItem.Type.CATEGORIES ||
                        item.type === CatalogItem.Type.MAIN_CATEGORIES
                    )
        // item.catalog may be null, so it is wrapped before asking the session whether that
        // catalog's data is loaded.
        val isDataLoaded = AppSession.current().isLoaded(Optional.fromNullable(item.catalog))
        val shouldDisplaySearchInCatalog =
            (isDataLoaded && displayMode().displaySearchButton(getActivity, item))
        // Back shows when the mode allows it, and then either outside an initial search or, during
        // one, only when the navigation has a parent; with no navigation the parent test is false.
        data().buttons.setRawState(CatalogController.CatalogButtons.BACK, (displayMode().displayBackButton) && (!data().initSearch || data().navigation?.parent != null))
        // Search needs loaded data and a mode that allows it, is never offered on bookmarks, and
        // applies to furniture lists or searchable category listings.
        data().buttons.setRawState(
            CatalogController.CatalogButtons.SEARCH,
            (shouldDisplaySearchInCatalog) &&
                (!isBookmarksMenuItem) &&
                (item.type === CatalogItem.Type.FURNITURES || canSearchInCatalog),
        )
        // The search button is drawn activated exactly while search results are displayed.
        data().buttons.setActivated(CatalogController.CatalogButtons.SEARCH, type === CatalogItem.Kind.SEARCH_RESULTS)
        data().buttons.setRawState(
            CatalogController.CatalogButtons.SEE_ALL,
            (displayMode().displaySeeAllButton(getActivity)) && (canSearchInCatalog),
        )
    }

    /**
     * Only the parametric state travels through the bundle; navigation is rebuilt separately by
     * reloadOldState.
     */
    override fun onRetrieveInstanceStateInternal(savedState: Bundle) {
        parametric.restoreInstanceState(savedState)
    }

    override fun onSaveInstanceStateInternal(outState: Bundle) {
        parametric.saveInstanceState(outState)
    }

    /**
     * data() casts to FurnitureCatalogState, so this factory must keep returning that type or
     * every data() call fails.
     */
    override fun createData(): BaseNavigationController.BaseData<CatalogItem, CatalogController.CatalogButtons, FurnitureSearch> =
        CatalogController.FurnitureCatalogState()

    override fun reloadOldState() {
        // Builds a fresh navigation over the saved container, passing this controller for two
        // parameters and keeping the same placement key.
        data().navigation = CatalogNavigationFactory(data().navigationContainer, this, this, instanceKey)
    }

    override fun data(): CatalogController.FurnitureCatalogState = data as CatalogController.FurnitureCatalogState

    /** The state of the catalog's navigation, with how it is displayed. */
    fun navigationState(): CatalogController.FurnitureCatalogState = data()

    /**
     * Here the activity is set before data().setDisplayMode, which reads the activity's full-screen
     * flag. The parametric controller receives this controller last.
     */
    override fun bind(activity: BaseActivity) {
        super.bind(activity)
        data()
            .configure(
                displayMode(),
                activity.isFullscreen,
                activity.resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog),
            )
        parametric.controller = this
    }

    override fun unbind() {
        super.unbind()
        // Drops the back-reference so the parametric controller does not reach this controller
        // once it is unbound.
        parametric.controller = null
    }

    override fun attachListener(listener: Any) {
        // The listener is sorted into the typed sets before the base class records it too.
        listeners.addListener(listener)
        super.attachListener(listener)
    }

    override fun detachListener(listener: Any) {
        // Removing from both sets is harmless when the listener was in only one of them or in
        // neither.
        listeners.buttons.remove(listener)
        listeners.title.remove(listener)
        super.detachListener(listener)
    }

    /**
     * Maps each catalog placement to its paired datasheet placement, for example CATALOG_IN_DRAWER
     * to DATASHEET_IN_DRAWER; both plain and datasheet visualization catalogs share
     * DATASHEET_IN_VISUALIZATION. Home, bookmark and collection placements are accepted by
     * displayMode but throw here.
     */
    override fun datasheetController(): DatasheetController =
        getActivity.getController(
            when (instanceKey) {
                ControllerPlacement.CATALOG_IN_ACTIVITY ->
                    ControllerPlacement.DATASHEET_IN_ACTIVITY
                ControllerPlacement.CATALOG_IN_DRAWER ->
                    ControllerPlacement.DATASHEET_IN_DRAWER
                ControllerPlacement.CATALOG_IN_VISUALIZATION,
                ControllerPlacement.CATALOG_DATASHEET_IN_VISUALIZATION,
                ->
                    ControllerPlacement.DATASHEET_IN_VISUALIZATION
                ControllerPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION ->
                    ControllerPlacement.DATASHEET_REPLACEMENT_IN_VISUALIZATION
                ControllerPlacement.CATALOG_SEARCH_IN_DRAWER ->
                    ControllerPlacement.DATASHEET_SEARCH_IN_DRAWER
                else -> throw IllegalArgumentException("Unsuported instance key : $instanceKey")
            },
        ) as DatasheetController

    /**
     * Recomputed on each call from instanceKey; several visualization placements, including
     * bookmarks and collections, share VISUALIZATION.
     */
    override fun displayMode(): CatalogController.DisplayMode =
        when (instanceKey) {
            ControllerPlacement.CATALOG_IN_DRAWER,
            ControllerPlacement.CATALOG_SEARCH_IN_DRAWER,
            ->
                CatalogController.DisplayMode.DRAWER
            ControllerPlacement.CATALOG_IN_VISUALIZATION,
            ControllerPlacement.CATALOG_DATASHEET_IN_VISUALIZATION,
            ControllerPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION,
            ControllerPlacement.BOOKMARKS_IN_VISUALIZATION,
            ControllerPlacement.COLLECTION_IN_VISUALIZATION,
            ->
                CatalogController.DisplayMode.VISUALIZATION
            ControllerPlacement.CATALOG_IN_HOME_PRIMARY,
            ControllerPlacement.CATALOG_IN_HOME_SECONDARY,
            ->
                CatalogController.DisplayMode.HOME
            ControllerPlacement.CATALOG_IN_ACTIVITY -> CatalogController.DisplayMode.FULLSCREEN
            else -> throw IllegalArgumentException("Unsupported instance key $instanceKey")
        }

    override fun notifyTitleChanged(): Boolean {
        // Drawer and full-screen modes hide the title; every title listener gets the same flag,
        // which is also returned.
        val doNotShowTitle =
            displayMode() === CatalogController.DisplayMode.DRAWER ||
                displayMode() === CatalogController.DisplayMode.FULLSCREEN
        for (listener: VisibilityListener in listeners.title) {
            listener.onTitleChanged(doNotShowTitle)
        }
        return doNotShowTitle
    }

    private fun currentNavigationItem(): CatalogItem? = data().navigation?.current

    /** Whether the bound activity is laid out in landscape. */
    fun isLandscape(): Boolean = getActivity.isLandscape

    /** Goes back to the parent of the displayed item; false when the root is displayed. */
    fun onBackPressed(): Boolean = data().navigation?.back() ?: false

    /** Displays the given hierarchy of items, unless it is the one displayed already. */
    fun displayItems(items: List<CatalogItem>) {
        data().navigation?.displayItems(items, AnimationMode.INSTANT, false)
    }

    override fun onFurnitureClicked(
        furniture: Furniture,
        position: Int,
    ) {
        // Taps are ignored until the controller is ready and while the activity locks navigation.
        if (isReady && !getActivity.isNavigationLocked()) {
            val currentItem = currentNavigationItem()
            if (currentItem != null) {
                // The furniture item keeps the current item's catalog and category, so its
                // datasheet sits under the same category path.
                val newItem =
                    CatalogItem.forFurniture(
                        currentItem.catalog,
                        currentItem.category,
                        furniture.id(),
                        null,
                    )
                // Outside the full-screen catalog activity a tap starts that activity on the new
                // item; inside it, the item is pushed onto this navigation.
                if (instanceKey != ControllerPlacement.CATALOG_IN_ACTIVITY) {
                    CatalogActivity.start(getActivity, newItem)
                } else {
                    data().navigation?.displayItem(newItem)
                }
            }
        }
    }

    override fun onFurnitureAddToCartClicked(
        furniture: Furniture,
        isParametricOutput: Boolean,
    ) {
        // Only parametric output remembers where to return after the cart addition; otherwise
        // nothing is displayed afterwards.
        val itemToGoBackTo: Optional<CatalogItem> =
            if (isParametricOutput) {
                // The non-null assertion throws if the navigation has not been created yet.
                val items = data().navigation!!.hierarchy
                // walks the stack backwards and stops on the first item that is not a parametric screen
                var item: CatalogItem? = null
                for (index in items.indices.reversed()) {
                    item = items[index]
                    if (!item.kind.isParametricDisplay) break
                }
                // Example: for hierarchy [A, P1, P2] where only P1 and P2 are parametric displays,
                // the loop checks P2, then P1, and stops on A. If every item is parametric it ends
                // on index 0, and an empty hierarchy gives absent.
                Optional.fromNullable(item)
            } else {
                Optional.absent()
            }

        takeActionOnFurniture(
            furniture.id(),
            isParametricOutput,
            CatalogItem.Action.ADD_TO_CART,
        ) {
            // Runs only once no more dimensions are needed, and reads parametricInformation at
            // that moment, so the cart gets the dimensions just collected.
            ServiceLocator.get<CartControllerImpl>().addFurnitureToCart(
                helper,
                furniture.id(),
                parametricInformation(),
                CartSnackbarAction(getActivity, getActivity),
            )
            // Leaves the parametric screens by returning to the item found before the action.
            if (itemToGoBackTo.isPresent) {
                data().navigation?.displayItem(itemToGoBackTo.get())
            }
        }
    }

    override fun onConfigurationVisualizeClicked(
        configuration: Configuration,
        isParametricOutput: Boolean,
    ) {
        takeActionOnConfiguration(
            configuration,
            isParametricOutput,
            CatalogItem.Action.VISUALIZE,
        ) { finalConfiguration ->
            onConfigurationReadyToVisualize(finalConfiguration)
        }
    }

    override fun onFurnitureVisualizeClicked(
        furniture: Furniture,
        isParametricOutput: Boolean,
    ) {
        takeActionOnFurniture(
            furniture.id(),
            isParametricOutput,
            CatalogItem.Action.VISUALIZE,
        ) { finalConfiguration ->
            onConfigurationReadyToVisualize(finalConfiguration)
        }
    }

    override fun onFurnitureWebClicked(furniture: Furniture) {
        // hasUrl guards the get() on the Optional url.
        if (furniture.hasUrl()) {
            UrlLauncher.openUrl(getActivity, furniture.url().get())
        }
    }

    override fun onFurnitureBookmarkClicked(
        furniture: Furniture,
        position: Int,
    ) {
        // On success only the drawer's bookmarks entry is refreshed; failures go to the activity's
        // error display.
        BookmarksHelper.toggleBookmark(
            furniture,
            helper,
            onDone = { newState ->
                getActivity.refreshDrawerSelectionOf(NavigationDrawerItem.getInstance(NavigationDrawerItem.NavigationItemType.BOOKMARKS))
            },
            onError = { throwable ->
                getActivity.onError(ErrorFactory.create(throwable).camera)
            },
        )
    }

    override fun onServerCaptureVisualizeClicked(serverCapture: ServerCapture) {
        // A new project whose environment is the given server capture, typed SERVER_CAPTURE, is
        // opened in the configurator.
        val project =
            Project().apply {
                environment().serverCaptures().set(Optional.of(serverCapture))
                environment().setType(EnvironmentType.SERVER_CAPTURE)
            }
        ConfiguratorOpener.displayProject(
            helper,
            Consumer { throwable: Throwable ->
                getActivity.onError(ErrorFactory.create(throwable).camera)
            },
            project,
        )
    }

    override fun parametricInformation(): Optional<ParametricInformation> {
        // Values are exported only when at least one dimension was entered and the state reports
        // itself complete; otherwise callers get absent.
        val state = parametric.data()
        val hasExportableValues =
            ((state.bigDecimals.isNotEmpty()) ||
                (state.integers.isNotEmpty())) &&
                (state.isComplete)
        return if (hasExportableValues) {
            Optional.of(parametric.data().export())
        } else {
            Optional.absent()
        }
    }

    override val isForSearch: Boolean
        get() {
            // True only when the current item is CATALOGS_FOR_SEARCH; with no navigation or no
            // current item it is false.
            return currentNavigationItem()?.let { return it.kind == CatalogItem.Kind.CATALOGS_FOR_SEARCH } ?: false
        }

    private fun onConfigurationReadyToVisualize(configuration: Configuration) {
        // Without a current item nothing is visualized.
        val lastItem = currentNavigationItem() ?: return
        var doDisplayConfiguration = true
        // When replacing inside a visualization, the existing configuration is swapped for the new
        // one instead of being added. If the item has no pair, nothing is displayed or replaced.
        if ((displayMode() === CatalogController.DisplayMode.VISUALIZATION) && (lastItem.kind === CatalogItem.Kind.COLLECTION_FOR_REPLACEMENT)) {
            val existingConfiguration = lastItem.configuration()
            if (existingConfiguration != null) {
                doDisplayConfiguration = false
                val pair = lastItem.configurationPair
                if (pair != null) {
                    // The pair is updated before the replace call, so the item already points at
                    // the new furniture and configuration.
                    pair.furnitureId = configuration.furniture().id()
                    pair.configuration = configuration

                    ConfiguratorOpener.replaceConfig(
                        helper,
                        existingConfiguration,
                        configuration,
                    ) { throwable -> getActivity.onError(ErrorFactory.create(throwable).camera) }
                }
            }
        }
        // A visualization adds the configuration to the open project; other modes load it as a
        // clean project.
        if (doDisplayConfiguration) {
            val context = getActivity
            ConfiguratorOpener.displayConfig(
                helper,
                configuration,
                if (displayMode() === CatalogController.DisplayMode.VISUALIZATION) {
                    ProjectState.LoadMode.ADD_CONFIGURATIONS
                } else {
                    ProjectState.LoadMode.CLEAN_LOAD_CONFIG
                },
                ProjectReadingErrorHandler { context.hideLoading() },
            )
        }
    }

    // A parametric configuration needs dimensions unless usable ones are already available.
    private fun needsParametricInfo(
        configuration: Configuration,
        isParametricOutput: Boolean,
    ): Boolean {
        val isParametric = configuration.isParametric
        // Example: a parametric configuration with complete values and consumed false needs no new
        // screen; once consumed is true, only parametric output reuses the values, and any other
        // caller is asked again. Non-parametric configurations always return false.
        return if (isParametric && parametricInformation().isPresent && (!parametric.data().consumed || isParametricOutput)) {
            false
        } else {
            isParametric
        }
    }

    /**
     * Shared entry point for actions: either pushes the dimension screen with the pending action,
     * or runs targetedAction at once.
     */
    fun takeActionOnConfiguration(
        configuration: Configuration,
        isParametricOutput: Boolean,
        parametricEndAction: CatalogItem.Action,
        targetedAction: (Configuration) -> Unit,
    ) {
        if (needsParametricInfo(configuration, isParametricOutput)) {
            val currentItem = currentNavigationItem()
            if (currentItem != null) {
                // The pushed item carries the configuration and the end action, so the action can
                // resume once the user has entered dimensions; with no current item nothing
                // happens.
                data().navigation?.displayItem(
                    CatalogItem.forConfiguration(
                        currentItem.catalog,
                        currentItem.category,
                        configuration,
                        parametricEndAction,
                    ),
                )
            }
        } else {
            targetedAction(configuration)
        }
    }

    private fun takeActionOnFurniture(
        furnitureId: Long,
        isParametricOutput: Boolean,
        parametricEndAction: CatalogItem.Action,
        targetedAction: (Configuration) -> Unit,
    ) {
        // Reads the furniture's configuration using the current parametric values, then routes it
        // like any configuration action; read errors go to the activity.
        ControllerUtils.readConfiguration(
            furnitureId,
            parametricInformation(),
            helper,
            { configuration ->
                takeActionOnConfiguration(configuration, isParametricOutput, parametricEndAction, targetedAction)
            },
            { throwable ->
                getActivity.onError(ErrorFactory.create(throwable).camera)
            },
        )
    }

    /**
     * A listener that implements both interfaces is added to both sets, and the sets stop
     * duplicates.
     */
    internal class CatalogListeners {
        val buttons: MutableSet<CatalogListener> = HashSet()
        val title: MutableSet<VisibilityListener> = HashSet()

        fun addListener(listener: Any) {
            if (listener is CatalogListener) {
                buttons.add(listener)
            }
            if (listener is VisibilityListener) {
                title.add(listener)
            }
        }
    }
}
