/*
 * Shows the children of one catalog step in a grid. The fragment reads its CatalogItem from the
 * arguments and builds the adapter for the step's category. On a refresh naming category children,
 * it picks a source of children and hands that source, with the views, to a keyed
 * CategoryChildSubscription. Clicks on furniture and captures come back through the listener
 * methods and go to the catalog controller taken in onAttach, while a category link opens its URL
 * directly. ChildrenLoader and CatalogHost give the load the fragment and its host, and
 * onDataChanged ends the loading view once rows arrive.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ConfiguratorSettings as ControllerApp
import app.activities.base.BaseActivity
import app.catalog.callbacks.CategoryChildSubscription
import app.catalog.controller.CatalogControllerImpl
import app.database.DataManager
import app.datalayer.DataLayer
import app.datalayer.cached.FurnitureCache
import app.fields.switches.BaseController
import app.list.HeaderFooterAdapter
import app.list.RecyclerBuilder
import app.photo.adapter.CategoryChildAdapter
import app.ui.util.UrlLauncher
import app.ui.widgets.LoadingView
import app.util.PhotoStyle
import catalog.logs.CameraError
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.FurnitureByIdsMapper
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.Flowable
import kotlin.jvm.internal.Ref

/**
 * The children of a category (its furniture, then its server captures) shown as a grid, followed
 * by the price note, the category's website link and a spacer once they are loaded.
 */
class CatalogCategoryChildFragment :
    BaseFragment<CatalogCategoryChildFragment.Views>(),
    CategoryChildAdapter.CategoryChildListListener,
    HeaderFooterAdapter.DataChangeListener {

    /** The step shown, read from the arguments in onCreate. */
    lateinit var catalogState: CatalogItem
        private set

    /** The adapter of the children, made in onCreate. */
    lateinit var adapter: CategoryChildAdapter
        private set

    /** The catalog controller of the placement the fragment is shown in, while attached. */
    var controller: CatalogController? = null
        private set

    /** Where the catalog is shown: its header height and its error display. */
    val catalogHost = CatalogHost()

    override fun createViewInternal(root: View) = Views(root)

    /** Runs the block on the views, when the fragment has them. */
    fun withViews(block: Views.() -> Unit) {
        withViewSafe { block() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = baseController.getController(targetedController) as CatalogController
        if (controller == null) {
            throw ClassCastException(activity!!.localClassName + " must implement CatalogController")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The item must be in the arguments, as create puts it there. Its category may be null, in
        // which case the photos fall back to FIT_CENTER.
        catalogState = arguments!!.getSerializable(CATALOG_ITEM_KEY) as CatalogItem
        adapter = CategoryChildAdapter(this, baseController, catalogState.category, catalogState.category?.photoStyle() ?: PhotoStyle.FIT_CENTER, false)
        // This registration routes the adapter's clicks and link taps to the methods below.
        adapter.listeners.add(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_category_children, container, false).also {
            initViewContent(it, savedInstanceState)
            withViewSafe {
                emptyView.text = getString(R.string.no_category_content)
                recycler.setHasFixedSize(true)
                // The column count comes from one of two integer resources, depending on whether
                // the fragment opened in the drawer. Padding separates the items, and the fragment
                // is the data listener, so onDataChanged runs when rows change.
                addRecyclerBuilder(
                    RecyclerBuilder.createGridFor(recycler, adapter, RecyclerView.VERTICAL)
                        .setSpanCount(resources.getInteger(
                            if (openingMode === BaseFragment.FragmentOpeningMode.DRAWER)
                                R.integer.categorychild_recyclers_indrawer_columns else R.integer.categorychild_recyclers_columns
                        ))
                        .addPaddingDecoration(resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin))
                        .setDataListener(this@CatalogCategoryChildFragment)
                        .setEmptyView(emptyView)
                )
            }
        }

    override fun onDetach() {
        controller = null
        super.onDetach()
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        // Only a refresh that shouldRefresh accepts for CATEGORY_CHILDREN reloads the grid. Any
        // other refresh leaves it as it is.
        if (BaseActivity.shouldRefresh(ControllerApp.Refreshable.CATEGORY_CHILDREN, pTargets = *refreshables)) {
            withViewSafe { views ->
                loadingView.startLoadingOn(adapter)
                val category = catalogState.category
                // The cast requires the implementation. Its searchState decides whether this step
                // lists search results.
                val search = (controller as CatalogControllerImpl).data().searchState
                // The bookmarks step lists the bookmarked furniture as they are now; a search
                // lists the furniture of the catalog (of the category, when one is shown) that it
                // matches; another step without a category has no children to list.
                val source: Flowable<CategoryChild> =
                    if (catalogState.kind == CatalogItem.Kind.BOOKMARKS) {
                        // take(1) reads the bookmark ids once, so a later change to the bookmarks
                        // does not reload the grid on its own. The ids are mapped to furniture and
                        // flattened into single children.
                        DataManager.getBookmarkStorage().observeIds().take(1)
                            .flatMap(FurnitureByIdsMapper)
                            .flatMapIterable { it }
                    } else if (search.isActivated && catalogState.catalog != null) {
                        (DataLayer.instance.dataFor(DataLayer.DataLayerType.FURNITURES) as FurnitureCache)
                            .searchFurnitures(catalogState.catalog!!, category, search)
                            .flattenAsFlowable { it }
                    } else if (category == null) {
                        // This completes with no children.
                        Flowable.empty()
                    } else {
                        // Only displayable furniture that are not rooms are listed, following the
                        // two rules passed in.
                        val furnitures = (DataLayer.instance.dataFor(DataLayer.DataLayerType.FURNITURES) as FurnitureCache)
                            .getFurnituresOfCategory(category, Optional.absent(), FurnitureCache.DisplayableRule.ONLY_DISPLAYABLE, FurnitureCache.RoomRule.EXCLUDE_ROOMS)
                            .flattenAsFlowable { it }
                        val captures = DataLayer.instance.serverCaptureData().serverCapturesOfCategory(category)
                        // concat subscribes to the captures only after the furniture completes, so
                        // every furniture row comes before any capture row.
                        Flowable.concat(furnitures, captures)
                    }
                // Keyed, so a new refresh replaces the running load.
                subscriptions.add(CategoryChildSubscriptions.CHILDREN,
                    CategoryChildSubscription(ChildrenLoader(this@CatalogCategoryChildFragment), views, source, ArrayList(), Ref.BooleanRef()))
            }
        }
    }

    /** Rows have arrived: the loading view goes away (an empty result hides it on completion). */
    override fun onDataChanged() {
        withViewSafe { loadingView.endLoading() }
    }

    override fun onFurnitureClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int): Boolean {
        controller!!.onFurnitureClicked(furniture, position)
        return false
    }

    /**
     * A long click does nothing.
     */
    override fun onFurnitureLongClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {}

    override fun onFurnitureWebClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture) {
        controller!!.onFurnitureWebClicked(furniture)
    }

    override fun onFurnitureBookmarkClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {
        controller!!.onFurnitureBookmarkClicked(furniture, position)
    }

    override fun onFurnitureVisualizeClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {
        controller!!.onFurnitureVisualizeClicked(furniture, false)
    }

    override fun onServerCaptureVisualizeClicked(item: CategoryChildAdapter.CategoryChildItem, serverCapture: ServerCapture) {
        controller!!.onServerCaptureVisualizeClicked(serverCapture)
    }

    override fun onCategoryUrlClicked(urlToOpen: String) {
        // This needs an attached activity, because of the !!.
        UrlLauncher.openUrl(activity!!, urlToOpen)
    }

    enum class CategoryChildSubscriptions {
        CHILDREN
    }

    /** The fragment a load of the children fills. */
    class ChildrenLoader(val fragment: CatalogCategoryChildFragment)

    /** The activity showing the catalog, as the loads of the children use it. */
    inner class CatalogHost {
        /** Height of the bar shown over a full-screen catalog. */
        fun headerHeight(): Int = baseController.actionBarHeight

        /**
         * Errors from a load go to the base controller's error handling.
         */
        fun showError(error: CameraError.SplashScreenEvent) {
            baseController.onError(error)
        }
    }

    class Views(root: View) : FragmentViewContent(root) {
        internal val recycler: RecyclerView by lazy {
            findView<View>(R.id.fragment_category_children_recycler) as RecyclerView
        }

        internal val emptyView: TextView by lazy {
            findView<TextView>(android.R.id.empty)!!
        }

        val loadingView: LoadingView by lazy {
            // The loading layout is looked up, and its text set to the loading string, only on
            // first use.
            LoadingView(findView<View>(R.id.item_loading_layout)!!).also {
                (it.view.findViewById<View>(R.id.item_loading_text) as TextView).text = resources.getString(R.string.loading)
            }
        }
    }

    companion object {
        private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"

        /**
         * The opening mode follows the placement, as in the catalog list.
         */
        fun create(item: CatalogItem, targetedController: BaseController.ControllerPlacement): CatalogCategoryChildFragment =
            CatalogCategoryChildFragment().also {
                it.arguments = Bundle().also { bundle ->
                    BaseFragment.putArguments(
                        bundle,
                        if (targetedController.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER else BaseFragment.FragmentOpeningMode.NORMAL,
                        targetedController,
                    )
                    // onCreate reads this item back with !!, so a fragment not made through create
                    // fails there.
                    bundle.putSerializable(CATALOG_ITEM_KEY, item)
                }
            }
    }
}
