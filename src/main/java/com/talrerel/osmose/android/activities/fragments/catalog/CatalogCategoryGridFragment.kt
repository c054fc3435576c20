/*
 * Shows the categories of a catalog item as a grid of cells in a RecyclerView. newInstance packs
 * the CatalogItem and the controller placement into the arguments. onAttach resolves the catalog
 * controller, and onCreate reads the item back and builds a CategoryAdapter whose cell, header and
 * photo styles depend on the item kind, the display mode and a resource flag. onCreateView
 * configures the grid, whose column count comes from the display mode. refreshContent streams
 * categories from the cached data layer into the adapter, and the scroll position saved into the
 * CatalogItem in onDestroyView is applied again by onDataChanged on the next data change. A failed
 * load sets loadingError, and onStart shows the reload message again while that flag stays set.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.talrerel.osmose.android.activities.CatalogActivity
import app.catalog.controller.CatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.CategoryAdapter
import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController.DisplayMode
import com.talrerel.osmose.android.interfaces.objects.OnCategoryClickedListener
import com.talrerel.osmose.android.maga.R
import app.preferences.CustomAppPreferences
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.ui.util.AnimationMode
import app.ui.util.TalrerelAnimator as FadeAnimator
import app.ui.util.TransitionType
import app.list.HeaderFooterAdapter
import app.list.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import app.ui.widgets.LoadingView
import app.analytics.ConfiguratorSettings as ControllerApp
import app.analytics.ServiceLocator
import com.talrerel.osmose.core.controller.errors.ErrorReport
import app.database.DataManager
import eu.davidea.viewholders.FlexibleViewHolder
import app.list.BaseItem
import app.datalayer.DataLayer
import app.datalayer.cached.CachedCategoryData
import com.talrerel.osmose.core.model.objects.server.Category
import app.util.PhotoStyle
import java.io.IOException
import java.util.Collections

class CatalogCategoryGridFragment :
    BaseFragment<CatalogCategoryGridFragment.CategoryViewHolder>(),
    OnCategoryClickedListener,
    HeaderFooterAdapter.DataChangeListener {

    /**
     * Created in onCreate and dereferenced with !! everywhere else, so any method that runs before
     * onCreate throws.
     */
    private var adapter: CategoryAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach. Several methods cast it to CatalogControllerImpl,
     * so another CatalogController implementation fails at those casts.
     */
    private var controller: CatalogController? = null
    /**
     * Read from the arguments in onCreate. Because it outlives the view, it also carries the
     * grid's scroll position from onDestroyView to the next onDataChanged.
     */
    private var catalogItem: CatalogItem? = null
    /**
     * Set to true when the category stream fails and reset to false at the start of each load in
     * refreshContent.
     */
    private var loadingError: Boolean = false

    /**
     * Builds an ErrorReport with the generic error text, attaches the current category as context
     * and hands the error to baseController. It needs catalogItem to be non-null.
     */
    @SuppressLint("InflateParams")
    fun displayReloadMessage() {
        val errorHandler = baseController
        val report = ErrorReport.create(RuntimeException("Cannot load category !"))
        report.setMessage(getString(R.string.error_generic))
        ErrorReport.addContext(ErrorReport.CategoryContext(catalogItem!!.category))
        errorHandler.onError(report.error)
    }

    // -------------------------------------------------------------------------------------------------------------
    //
    // Static
    //
    // -------------------------------------------------------------------------------------------------------------
    companion object {

        /**
         * Shared by every instance. The first onCreate fills it from the asset folder, and each
         * adapter receives the same list.
         */
        var randomCategoryNames: List<String>? = null

        /**
         * A placement in the drawer gives the DRAWER opening mode and any other placement gives
         * NORMAL. The item is stored under the same key that onCreate reads, so the two strings
         * must stay equal.
         */
        fun newInstance(
            item: CatalogItem,
            targetController: BaseController.ControllerPlacement,
        ): CatalogCategoryGridFragment {
            val fragment = CatalogCategoryGridFragment()
            val args = Bundle()
            val mode: BaseFragment.FragmentOpeningMode =
                if (targetController.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER else BaseFragment.FragmentOpeningMode.NORMAL
            BaseFragment.putArguments(args, mode, targetController)
            args.putSerializable("CATALOG_ITEM_KEY", item)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Key under which the category load is registered in subscriptions. onDestroyView disposes all
     * of them at once.
     */
    enum class CatalogCategorySubscriptions {
        CATEGORIES
    }

    // -------------------------------------------------------------------------------------------------------------
    //
    // Listeners
    //
    // -------------------------------------------------------------------------------------------------------------

    override fun onDataChanged() {
        // Called through the data listener installed in onCreateView. The stored position is read
        // and then cleared, so it is applied only once. For example, a stored position of 12 is
        // restored on the first data change after the view is recreated, and later changes pass
        // null.
        withViewSafe {
            val item = catalogItem
            val categoryAdapter = adapter!!
            val recyclerView = recycler
            var position: Int? = null
            if (item != null) {
                position = item.scrollPosition
                item.storeScrollPosition(null)
            }
            RecyclerBuilder.applySavedScrollPosition(
                this@CatalogCategoryGridFragment,
                categoryAdapter,
                position
            ) { recyclerView }
            // Replays the recycler's layout animation after the new data and scroll position are
            // in place.
            withViewSafe { recyclerView.scheduleLayoutAnimation() }
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //
    // Lifecycle
    //
    // -------------------------------------------------------------------------------------------------------------

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looks up the controller for the placement that newInstance stored in the arguments.
        controller = baseController.getController(targetedController) as CatalogController
        if (controller == null) {
            throw ClassCastException(activity!!.localClassName + " must implement CatalogController")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and only while the shared list is null. If listing the assets
        // throws IOException, the error is logged silently and an empty list is stored, so the
        // load is not tried again for later instances.
        if (randomCategoryNames == null) {
            // Load random category names
            val names = ArrayList<String>()
            try {
                val assetNames = context!!.assets.list("randomcategories")!!
                Collections.addAll(names, *assetNames)
            } catch (e: IOException) {
                ServiceLocator.logs().accept(ErrorReport.createSilent(e).error)
            }

            randomCategoryNames = names
        }

        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // Without arguments catalogItem stays null, and the !! on the next statement throws.
            catalogItem = arguments!!.getSerializable("CATALOG_ITEM_KEY") as CatalogItem
        }

        val item = catalogItem!!
        val catalog = item.catalog
        // With a catalog, the category's own photo style wins and the catalog's category style is
        // the fallback. Without a catalog, PARENT_POLICY is used.
        val photoPolicy: PhotoStyle =
            if (catalog != null) item.category?.photoStyle() ?: catalog.categoryPhotoStyle() else PhotoStyle.PARENT_POLICY


        // Resource flag that selects the photo header and the side-photo springboard cells.
        val useAlternativeDesign =
            resources.getBoolean(R.bool.use_alternative_springboard)

        val headerStyle =
            if (useAlternativeDesign) {
                CategoryAdapter.HeaderStyle.WITH_PHOTO
            } else {
                CategoryAdapter.HeaderStyle.SIMPLE
            }

        // Springboard items use a tiny photo cell, which is the side-photo variant under the
        // alternative design. Other kinds use SMALL in VISUALIZATION mode and BASIC in every other
        // mode.
        val cellStrategyBoard =
            if (catalogItem!!.kind === CatalogItem.Kind.SPRINGBOARD) {
                if (useAlternativeDesign) {
                    CategoryAdapter.CellStyle.TINY_SIDE_PHOTO
                } else {
                    CategoryAdapter.CellStyle.TINY_PHOTO
                }
            } else {
                val catalogController = controller!!
                if ((catalogController as CatalogControllerImpl).displayMode() == DisplayMode.VISUALIZATION) {
                    CategoryAdapter.CellStyle.SMALL
                } else {
                    CategoryAdapter.CellStyle.BASIC
                }
            }

        adapter = CategoryAdapter(
            this,
            cellStrategyBoard,
            headerStyle,
            photoPolicy,
            randomCategoryNames!!
        ).apply {
            // Registers the fragment among the adapter's listeners.
            mListeners.add(this@CatalogCategoryGridFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The inflated root is handed to initViewContent before recycler and loadingView are used
        // in the block below.
        val view: View = inflater.inflate(R.layout.fragment_categories, container, false).also {
            initViewContent(it, savedInstanceState)
        }
        withViewSafe {
            // A MAIN_CATEGORIES item shows the no-catalog text when the grid is empty, and any
            // other type shows the no-content text.
            val emptyView = view.findViewById<TextView>(android.R.id.empty)!!.apply {
                setText(
                    this@CatalogCategoryGridFragment.getString(
                        if (catalogItem!!.type === CatalogItem.Type.MAIN_CATEGORIES) {
                            R.string.no_catalog
                        } else {
                            R.string.no_category_content
                        }
                    )
                )
            }
            val builder = RecyclerBuilder.createGridFor(recycler, adapter!!, RecyclerView.VERTICAL)
            val springboard = catalogItem!!.kind === CatalogItem.Kind.SPRINGBOARD
            val displayMode = (controller!! as CatalogControllerImpl).displayMode()
            // The visualization flag of the navigation state forces the FULLSCREEN column counts,
            // whatever the display mode is.
            val effectiveMode =
                if ((controller!! as CatalogControllerImpl).navigationState().visualizationMode) {
                    DisplayMode.FULLSCREEN
                } else {
                    displayMode
                }
            val fragmentResources = this@CatalogCategoryGridFragment.resources
            // Each mode has a springboard resource and a plain resource, and unlisted modes fall
            // back to the FULLSCREEN pair. For example, DRAWER with a springboard item reads
            // category_recyclers_springboard_indrawer_columns.
            val columns = when (effectiveMode) {
                DisplayMode.DRAWER ->
                    if (springboard) R.integer.category_recyclers_springboard_indrawer_columns
                    else R.integer.category_recyclers_indrawer_columns
                DisplayMode.HOME ->
                    if (springboard) R.integer.category_recyclers_springboard_inhome_columns
                    else R.integer.category_recyclers_inhome_columns
                DisplayMode.VISUALIZATION ->
                    if (springboard) R.integer.category_recyclers_springboard_visualization_columns
                    else R.integer.category_recyclers_visualization_columns
                DisplayMode.FULLSCREEN ->
                    if (springboard) R.integer.category_recyclers_springboard_fullscreen_columns
                    else R.integer.category_recyclers_columns
                else ->
                    if (springboard) R.integer.category_recyclers_springboard_fullscreen_columns
                    else R.integer.category_recyclers_columns
            }
            builder.setSpanCount(fragmentResources.getInteger(columns))
            builder.addPaddingDecoration(resources.getDimensionPixelOffset(R.dimen.category_recyclers_itemsmargin))
            builder.setDataListener(this@CatalogCategoryGridFragment)
            // Both header layouts are registered as big spans, which matches the two header styles
            // that onCreate can choose.
            builder.addBigSpans(R.layout.item_category_header, R.layout.item_category_header_withphoto)
            builder.setEmptyView(emptyView)
            this@CatalogCategoryGridFragment.addRecyclerBuilder(builder)
            recycler.setHasFixedSize(true)
            // Runs an ALPHA_OUT transition in INSTANT mode on the recycler as soon as the view is
            // built.
            FadeAnimator.create(recycler, TransitionType.ALPHA_OUT).apply {
                mode = AnimationMode.INSTANT
                start()
            }
        }
        return view
    }

    override fun onDestroyView() {
        // Disposed first so that a category stream still running cannot call back into loadingView
        // or the adapter after the view is gone.
        subscriptions.disposeAll()
        // The position is saved into catalogItem so that onDataChanged can restore it when the
        // view is rebuilt.
        withViewSafe {
            val item = catalogItem
            val recyclerView = recycler
            if (item != null) {
                // The position is read only while the fragment still has a view.
                RecyclerBuilder.retrieveScrollPosition(
                    this@CatalogCategoryGridFragment,
                    { recyclerView },
                    { position: Int -> item.storeScrollPosition(position) }
                )
            }
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        // After this, every !! use of controller throws until the next onAttach.
        controller = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Shows the reload message again on each start while the last load has failed.
        if (loadingError) {
            displayReloadMessage()
        }
    }

    override fun displayAutomaticHelp() {
        // Help is requested only for CATEGORIES items outside HOME mode, and only when the
        // preference check on the screen key returns true.
        if (catalogItem!!.type === CatalogItem.Type.CATEGORIES) {
            if ((controller!! as CatalogControllerImpl).displayMode() != DisplayMode.HOME) {
                if (CustomAppPreferences.isScreenHidden(requireContext(), "CATALOG_SCREEN_CATEGORY_ID")) {
                    baseController.requestHelp("CATALOG_SCREEN_CATEGORY_ID")
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //
    // BaseFragment
    //
    // -------------------------------------------------------------------------------------------------------------

    override fun createViewInternal(root: View): CategoryViewHolder {
        // Wraps the inflated root so the recycler and loading view can be reached through the
        // holder.
        return CategoryViewHolder(root)
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        withViewSafe {
            // Loads only when the adapter is empty, so a refresh while categories are already
            // shown does nothing.
            if (adapter!!.isEmpty()) {
                loadingView.startLoadingOn(adapter!!)
                loadingError = false
                // True when the item has no category, in which case the catalog's root categories
                // are listed.
                val byMainCategories = catalogItem!!.category == null
                // In every kind, a MAIN_CATEGORIES item lists the root categories, an item without
                // a category lists its catalog's roots, and any other item lists its category's
                // children. Only SPRINGBOARD wraps the source in fillChildCategories, so the
                // children read at the completion step are filled in.
                val source = when (catalogItem!!.kind) {
                    CatalogItem.Kind.SPRINGBOARD ->
                        if (catalogItem!!.type === CatalogItem.Type.MAIN_CATEGORIES) {
                            val categoryData = (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData)
                            categoryData.fillChildCategories(categoryData.getRootCategories())
                        } else if (byMainCategories) {
                            val categoryData = (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData)
                            categoryData.fillChildCategories(categoryData.listRootCategories(catalogItem!!.catalog!!))
                        } else {
                            val categoryData = (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData)
                            categoryData.fillChildCategories(categoryData.listChildCategories(catalogItem!!.category!!))
                        }
                    CatalogItem.Kind.DIRECT_CHILDREN ->
                        if (catalogItem!!.type === CatalogItem.Type.MAIN_CATEGORIES) {
                            (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData).getRootCategories()
                        } else if (byMainCategories) {
                            val categoryData = (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData)
                            categoryData.listRootCategories(catalogItem!!.catalog!!)
                        } else {
                            val categoryData = (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData)
                            categoryData.listChildCategories(catalogItem!!.category!!)
                        }
                    else ->
                        if (catalogItem!!.type === CatalogItem.Type.MAIN_CATEGORIES) {
                            (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData).getRootCategories()
                        } else if (byMainCategories) {
                            val categoryData = (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData)
                            categoryData.listRootCategories(catalogItem!!.catalog!!)
                        } else {
                            val categoryData = (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData)
                            categoryData.listChildCategories(catalogItem!!.category!!)
                        }
                }
                // The list keeps the order in which categories arrive, and the set drops repeats
                // by equality. For example, a stream of A, B, A yields [A, B].
                val categories = ArrayList<Category>()
                val knownCategories = HashSet<Category>()
                this@CatalogCategoryGridFragment.subscriptions.add(CatalogCategorySubscriptions.CATEGORIES) {
                    // Collects each category once, then shows them or reports the failure
                    source.subscribe({ category ->
                        if (knownCategories.add(category)) {
                            categories.add(category)
                        }
                    }, {
                        // On failure the loader is hidden, the error flag is set for onStart and
                        // the message is shown, while the adapter keeps its previous items.
                        loadingView.endLoading()
                        loadingError = true
                        displayReloadMessage()
                    }, {
                        // Runs once the stream completes and replaces the adapter content with
                        // items built from the collected categories.
                        loadingView.endLoading()
                        val categoryAdapter = adapter!!
                        val items = ArrayList<BaseItem<Category, out FlexibleViewHolder>>()
                        for (category in categories) {
                            // Each child is added as an item linked to its parent's header, so a
                            // category without children adds no items. For example, a parent with
                            // children c1 and c2 gives two items that share one header.
                            if (catalogItem!!.kind == CatalogItem.Kind.SPRINGBOARD) {
                                // A springboard shows each category as the header of its children.
                                val header = categoryAdapter.contentHeader(category)
                                category.categoryChildren().forEach { items.add(categoryAdapter.contentItem(it, header)) }
                            } else {
                                items.add(categoryAdapter.contentItem(category, null))
                            }
                        }
                        categoryAdapter.setItems(items)
                    })
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //
    // Tools
    //
    // -------------------------------------------------------------------------------------------------------------

    override fun onCategoryClicked(category: Category, position: Int) {
        // Clicks are ignored unless the controller is ready and its activity is not busy.
        val stubController = controller!!
        val item = catalogItem!!
        val catalogController = stubController as CatalogControllerImpl
        if (catalogController.isReady && !catalogController.getActivity.isBusy()) {
            try {
                // In HOME mode the child item opens a new CatalogActivity. Otherwise it is shown
                // through the controller's navigation, and nothing happens when that navigation is
                // null.
                val categoryItem = CatalogItem.childOf(catalogController.getActivity, item, category)
                if (catalogController.displayMode() == DisplayMode.HOME) {
                    CatalogActivity.start(catalogController.getActivity, categoryItem)
                } else {
                    catalogController.data().navigation?.run {
                        displayItem(categoryItem)
                    }
                }
            } catch (error: Throwable) {
                // Any throwable from building or opening the child item is reported to the
                // activity with the generic error text.
                val activity = catalogController.getActivity
                val report = ErrorReport.create(error)
                report.setMessage(AppUtils.getString(catalogController, R.string.error_generic))
                activity.onError(report.error)
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //
    // Static classes
    //
    // -------------------------------------------------------------------------------------------------------------

    /**
     * Keeps references to the view
     */
    class CategoryViewHolder(root: View) : FragmentViewContent(root) {
        /**
         * Assigned in onRestoreState, so reading it earlier throws.
         */
        lateinit var recycler: RecyclerView

        lateinit var loadingView: LoadingView

        override fun onRestoreState(savedInstanceState: Bundle?) {
            // Binds the recycler and wraps the loading layout in a LoadingView whose text is set
            // to the loading string.
            recycler = findView<RecyclerView>(R.id.recycler)!!
            val parent = root
            val text = resources.getString(R.string.loading)
            val loading = LoadingView(parent.findViewById<View>(R.id.item_loading_layout)!!)
            (loading.view.findViewById<View>(R.id.item_loading_text) as TextView).text = text
            loadingView = loading
        }
    }
}
