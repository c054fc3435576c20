/*
 * Runs a chooser screen by binding to a ChooserController that is fetched by placement key, then
 * showing a navigation container next to a search panel. The lifecycle order matters: onAttach
 * fetches the controller, initializes it and listens to it; onCreate builds the search adapter
 * from that controller; onCreateView inflates the layout and wires the search grid; onDetach
 * detaches and clears the controller. When the controller calls onItemsReady, the fragment fills
 * the search adapter and chooses a navigation item: springboard, sections, a reopened category, a
 * targeted section path, or a fallback. Opening or closing search switches the controller's search
 * mode and swaps the navigation container with the search panel.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import app.photo.adapter.ShadeSearchAdapter
import app.catalog.controller.ChooserControllerImpl
import app.fields.switches.BaseController
import app.activities.base.BaseActivity
import app.fields.switches.ChooserController
import app.fields.switches.TextController
import com.talrerel.osmose.android.interfaces.controllers.ChooserNavigationListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.ChooserNavigationItem
import com.talrerel.osmose.android.util.AnimationDirection
import com.talrerel.osmose.android.util.AnimationType
import app.ui.util.TransitionType
import app.ui.util.TalrerelAnimator as ViewAnimator
import app.ui.util.ViewUtils
import app.list.RecyclerBuilder
import app.list.BaseItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import eu.davidea.viewholders.FlexibleViewHolder
import app.ui.widgets.BaseScreen
import app.analytics.ConfiguratorSettings as ControllerApp
import com.talrerel.osmose.core.controller.application.DiFactory
import app.catalog.categories.ConfiguratorHelper
import app.datalayer.AppSession
import app.error.AppException

/**
 * The constructor key picks which controller onAttach takes from baseController. Subclasses supply
 * the container id, the targeted section and the display flags.
 */
abstract class ChooserNavigation_Base(private val controllerInstanceKey: BaseController.ControllerPlacement) : BaseFragment<ChooserNavigation_Base.BaseView>(), ChooserNavigationListener, NavigationListener<ChooserNavigationItem>, TextController {
    /**
     * Stays null until onAttach and again after onDetach. data() and most methods dereference it
     * with !!, so calling them outside that window throws.
     */
    private var chooserController: ChooserController? = null
    /**
     * Is true only for this instance's first onAttach. It is passed to initController and then
     * cleared, so a later re-attach reports false.
     */
    private var isFirstLoad = true
    /**
     * Is created in onCreate from the controller. onItemsReady and onCreateView use it with !!, so
     * they rely on onCreate having run first.
     */
    var mSearchAdapter: ShadeSearchAdapter? = null
    /**
     * When false, onItemsReady skips all of its own choosing and displays customNavigationContent
     * instead.
     */
    internal open val manageContent: Boolean = true
    internal open val isTargetList: Boolean = true

    /**
     * This id is given to the navigation container in BaseView.onRestoreState and passed to
     * initController, which ties the controller's child fragments to that view.
     */
    @IdRes
    protected abstract fun chooserContainerId(): Int
    /**
     * Compared with a section's index and with search results' section numbers to decide which
     * section this chooser opens.
     */
    protected abstract fun targetedSection(): Int

    /**
     * The default throws AppException, so any subclass that sets manageContent to false must
     * override it.
     */
    internal open fun customNavigationContent(): ChooserNavigationItem {
        throw AppException("Manage content is set to $manageContent. If true, this must be overriden")
    }

    /**
     * When true, ALL_ITEMS_WITH_SECTIONS replaces any springboard item and the targeted-section
     * search is skipped.
     */
    protected abstract fun useSections(): Boolean

    /**
     * When true, and sections are off, the springboard item is the starting choice, so the
     * targeted-section search runs only if no item is set yet.
     */
    protected abstract fun useSpringboard(): Boolean

    protected fun data(): ChooserController.ChooserData {
        // Throws a NullPointerException when the controller is not attached.
        return chooserController!!.data()
    }

    /** Hands the chooser what to load for the picked target; the container hears when it is loaded. */
    fun setLoadingInfo(info: ConfiguratorHelper.PartLoadingInfo) {
        // parentFragment!! throws if this fragment is not nested. The parent is attached as a
        // listener before the loading info is set.
        chooserController!!.attachListener(parentFragment!!)
        chooserController!!.setLoadingInfo(info)
    }

    fun toggleSearch() {
        // Inverts the current open state. Opening still needs search to be enabled, otherwise
        // displaySearch closes search.
        val shouldOpen = !data().searchMode.isSearchOpen
        displaySearch(shouldOpen, false)
    }

    override fun setSearchCountLabel(searchCountLabel: String) {
        withViewSafe { searchApplyBtn.text = searchCountLabel }
    }

    /** The search label the controller makes (the search text and its result count). */
    override fun setTitle(title: String?) = setSearchCountLabel(title ?: "")

    /**
     * Clearing writes an empty label rather than hiding the button.
     */
    override fun clearTitle() = setSearchCountLabel("")

    override fun onItemsReady() {
        withViewOnUiThread {
            if (manageContent) {
                // Passing false only rewires the search buttons and leaves the panel and
                // navigation visibility unchanged.
                initToolbar(false)
                if (data().searchMode.isSearchEnabled) {
                    // Each search result becomes one adapter item. The list is installed only when
                    // shadeSearch is non-null, otherwise the built items are dropped.
                    val searchAdapterItems = Lists.newArrayListWithCapacity<BaseItem<SearchItem, out FlexibleViewHolder>>(data().searchResults.size)
                    for (item in data().searchResults) {
                        searchAdapterItems.add(mSearchAdapter!!.contentItem(item))
                    }
                    val shadeSearch = data().shadeSearch
                    if (shadeSearch != null) {
                        mSearchAdapter!!.setItems(shadeSearch, searchAdapterItems)
                    }
                }
                var chooserNavItem: ChooserNavigationItem? = if (useSpringboard()) {
                    ChooserNavigationItem(ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS)
                } else {
                    null
                }
                var subCategories: List<ChooserNavigationItem>? = null
                var openedCategory = false

                if (useSections()) {
                    chooserNavItem = ChooserNavigationItem(ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS)
                } else {
                    // Reopens the current category only if its section index equals
                    // targetedSection and findChooserData returns fresh data for it. This sets
                    // openedCategory.
                    val currentCategory = data().navigation?.current
                    if (currentCategory != null) {
                        val sectionIndex = currentCategory.getSectionIndex()
                        if (sectionIndex != null && sectionIndex == targetedSection()) {
                            val categoryData = currentCategory.findChooserData(data())
                            if (categoryData != null) {
                                chooserNavItem = ChooserNavigationItem(sectionIndex, categoryData)
                                openedCategory = true
                            }
                        }
                    }
                    // Reached only when there is no springboard item and no reopened category.
                    if (chooserNavItem == null) {
                        // The cast throws ClassCastException if the controller is not a
                        // ChooserControllerImpl.
                        val results = (chooserController!! as ChooserControllerImpl).targetedSectionData(null, true)
                        val resultCount: Int = results.size
                        if (resultCount != 0) {
                            var foundCategories = false
                            var index = 0
                            // index counts every result, not only those with subcategories. With
                            // results [A without subcategories, B with subcategories in the
                            // targeted section], B gets index 1.
                            for (searchResult in results) {
                                if (searchResult.content.hasSubCategories()) {
                                    // When several results match the targeted section, each later
                                    // match overwrites chooserNavItem and subCategories, so the
                                    // last one wins.
                                    if (searchResult.section.orNull()?.sectionNumber == targetedSection()) {
                                        DiFactory.component().sectionTracker.onSectionOpened(searchResult)
                                        val rootCategory = searchResult.rootCategory
                                        if (rootCategory != null) {
                                            // Walk down from the section content to the branch holding the root category
                                            val path = ArrayList<ConfiguratorHelper.ChooserCategoryData>()
                                            var category: ConfiguratorHelper.ChooserCategoryData? = searchResult.content
                                            while (category != null) {
                                                path.add(category)
                                                category = if (category.id == rootCategory.id) {
                                                    null
                                                } else {
                                                    category.subCategories.firstOrNull { it.findById(rootCategory.id) != null }
                                                }
                                            }
                                            // Every item on the path shares the result's index, so
                                            // the whole branch can later be pushed as one
                                            // hierarchy.
                                            subCategories = path.map { ChooserNavigationItem(index, it) }
                                        }
                                        chooserNavItem = ChooserNavigationItem(index, searchResult.content)
                                    }
                                    foundCategories = true
                                }
                                index++
                            }
                            // Results with subcategories but none in the targeted section give
                            // ITEMS_OF_CATEGORY with -1. Results with no subcategories at all give
                            // ITEMS_OF_CATEGORY without an index.
                            if (foundCategories) {
                                if (chooserNavItem == null) {
                                    chooserNavItem = ChooserNavigationItem(ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY, -1)
                                }
                            } else if (chooserNavItem == null) {
                                chooserNavItem = ChooserNavigationItem(ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY)
                            }
                        } else {
                            // An empty result list falls back to showing all items with sections.
                            chooserNavItem = ChooserNavigationItem(ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS)
                        }
                    }
                }

                // Loading is cleared before navigation changes, whichever branch runs next.
                data().isLoading = false

                if (subCategories != null) {
                    // The whole path is displayed instantly rather than step by step.
                    data().navigation?.displayItems(subCategories, AnimationType.INSTANT, true)
                } else if (openedCategory) {
                    // Uses equality, so a reopened category that already equals the current item
                    // is not displayed again.
                    if (data().navigation?.current != chooserNavItem) {
                        data().navigation?.displayItem(chooserNavItem)
                    }
                } else {
                    var updateNavigation = true
                    val navigator = data().navigation
                    if (navigator != null) {
                        val hierarchy = navigator.hierarchy
                        // Skips the reset when navigation already holds exactly one level and that
                        // level equals the chosen item. This avoids rebuilding an identical stack.
                        if (hierarchy != null && hierarchy.size == 1 && data().navigation?.current == chooserNavItem) {
                            updateNavigation = false
                        }
                    }
                    if (updateNavigation) {
                        data().navigation?.displayItemWithReset(chooserNavItem)
                    }
                }
            } else {
                // Subclasses without managed content always reset navigation to their custom item.
                data().navigation?.displayItemWithReset(customNavigationContent())
            }
        }
    }

    private fun initToolbar(viewInitialization: Boolean) {
        withViewSafe {
            // Does nothing once the fragment is no longer added. The buttons get listeners only
            // when search is enabled.
            if (isAdded) {
                if (data().searchMode.isSearchEnabled) {
                    searchApplyBtn.setOnClickListener { displaySearch(false, false) }
                    searchResetBtn.setOnClickListener { (chooserController!! as ChooserControllerImpl).resetSearch() }
                }
                if (viewInitialization) {
                    // On first layout the search panel is hidden and navigation is shown without
                    // animation, so the screen opens in its resting state.
                    displaySearch(false, true)
                    showNavigation(true, AnimationType.INSTANT)
                }
            }
        }
    }

    /**
     * Runs before onCreate, which needs the controller this method stores.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        DiFactory.component().register(this)
        chooserController = baseController.getController(controllerInstanceKey) as ChooserController
        // Gives the controller this fragment's child fragment manager together with the container
        // id, so its fragments are placed inside this fragment.
        chooserController!!.initController(chooserContainerId(), BaseFragment.FragmentOpeningMode.NORMAL, childFragmentManager, isFirstLoad)
        isFirstLoad = false
        chooserController!!.attachListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Depends on onAttach having set the controller, or the !! throws.
        mSearchAdapter = ShadeSearchAdapter(this, chooserController!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resets the shown flag each time the view is rebuilt.
        data().isSearchShown = false
        val furniturePartView = inflater.inflate(R.layout.fragment_part_chooser_navigation, container, false)
        initViewContent(furniturePartView, savedInstanceState)
        withViewSafe {
            val recyclerBuilder = RecyclerBuilder.createGridFor(searchRecycler, mSearchAdapter!!, RecyclerView.VERTICAL)
            recyclerBuilder.addBigSpans(R.layout.item_search_multichoice, R.layout.item_search_separator, R.layout.item_search_string)
            // Uses two columns when bottomMenuUi is set and one column otherwise.
            recyclerBuilder.setSpanCount(if (bottomMenuUi) 2 else 1)
            addRecyclerBuilder(recyclerBuilder)
            mSearchAdapter!!.setAutoCollapseOnExpand(true)
            // The toolbar setup is deferred through withViewAfterLayout until layout has run, so
            // the initial panel and navigation states are applied to a laid-out view.
            withViewAfterLayout { initToolbar(true) }
        }
        return furniturePartView
    }

    override fun createViewInternal(root: View): BaseView {
        return BaseView(root)
    }

    override fun onDetach() {
        // Unregisters, stops listening, then drops the controller before the superclass detaches.
        // The null check guards against a controller never having been set.
        DiFactory.component().unregister(this)
        if (chooserController != null) {
            chooserController!!.detachListener(this)
        }
        chooserController = null
        super.onDetach()
    }

    override fun onBackPressed(): Boolean {
        // While search is available, Back closes search and consumes the event. Otherwise it goes
        // to navigation back, which yields false when there is no navigation.
        return withView({ super.onBackPressed() }) {
            if (data().searchMode.isSearchAvailable) {
                displaySearch(false, false)
                true
            } else {
                data().navigation?.back() ?: false
            }
        }
    }

    override fun onNavigationChanged(newItem: ChooserNavigationItem, direction: AnimationDirection?) {
        // The cast throws if the parent is some other fragment type. Forwarding happens only with
        // both a container parent and a live controller.
        val container = parentFragment as Chooser_Container?
        if (container != null) {
            chooserController?.let {
                container.onNavigationChanged(this, it, newItem)
            }
        }
    }

    /**
     * Deliberately empty, so search reload requests are ignored here.
     */
    override fun reloadSearch() {
    }

    /**
     * Always reports that no old state was restored.
     */
    override fun reloadOldState(): Boolean {
        return false
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        val controller = chooserController
        // Nothing is refreshed while search is marked hidden or the controller is detached.
        if (controller != null && !data().isSearchHidden) {
            if (BaseActivity.shouldRefresh(ControllerApp.Refreshable.PART_CHOOSER_SELECTION, true, *refreshables)) {
                (controller as ChooserControllerImpl).refreshSelection()
            }
            // A price refresh reprices the selected parts only when there are any, then resets
            // every listener view to its empty state.
            if (BaseActivity.shouldRefresh(ControllerApp.Refreshable.PRICE_CONFIGURABLE, pTargets = *refreshables)) {
                val chooserControllerImpl = controller as ChooserControllerImpl
                if (!chooserControllerImpl.data().selectedParts.isEmpty()) {
                    AppSession.priceManager().refreshPrices(chooserControllerImpl.data().selectedParts)
                }
                for (view in chooserControllerImpl.listeners.views) {
                    view.showEmpty()
                }
            }
        }
    }

    /**
     * Holds the search and navigation views for one inflated layout. Its fields are set in
     * onRestoreState.
     */
    inner class BaseView(root: View) : BaseScreen(root) {
        lateinit var searchPanel: View
        lateinit var searchRecycler: RecyclerView
        lateinit var searchApplyBtn: TextView
        lateinit var searchResetBtn: View
        lateinit var navigationContainer: View

        /**
         * Each lookup uses !!, so a layout missing one of these ids throws here.
         */
        override fun onRestoreState(savedInstanceState: Bundle?) {
            searchPanel = findView<View>(R.id.fragment_part_chooser_search)!!
            searchRecycler = findView<RecyclerView>(R.id.fragment_part_chooser_search_recycler)!!
            searchApplyBtn = findView<TextView>(R.id.fragment_part_chooser_search_apply)!!
            searchResetBtn = findView<View>(R.id.fragment_part_chooser_search_reset)!!
            navigationContainer = findView<View>(R.id.fragment_part_chooser_navigation_container)!!
            // Replaces the layout id with the subclass's container id so the controller's
            // fragments land in this view.
            navigationContainer.id = chooserContainerId()
        }

        /**
         * Fades the navigation container in or out. The animation type decides whether the fade is
         * animated or instant.
         */
        fun showNavigation(shown: Boolean, animationType: AnimationType) {
            val animator = ViewAnimator.create(
                navigationContainer,
                if (shown) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT
            )
            animator.animationType = animationType
            animator.start()
        }
    }

    fun displaySearch(displaySearch: Boolean, isInitialization: Boolean) {
        withViewSafe {
            // Opens only when search is enabled; a request to open with search disabled goes to
            // the closing branch.
            if (displaySearch && data().searchMode.isSearchEnabled) {
                data().searchMode.setOpen(true)
                showNavigation(false, AnimationType.ANIMATE)
                ViewAnimator.create(searchPanel, TransitionType.FROM_SIDE_VERTICAL).start()
                (chooserController!! as ChooserControllerImpl).refreshSearchCount()
            } else {
                // On initialization nothing is exited. A user-driven close marks search hidden,
                // which also makes refreshContent skip its work, and leaves search mode.
                if (data().searchMode.isSearchEnabled && !isInitialization) {
                    val chooserControllerImpl = chooserController!! as ChooserControllerImpl
                    chooserControllerImpl.data().isSearchHidden = true
                    chooserControllerImpl.exitSearchMode()
                }
                // activity!! throws if the fragment is detached when search is closed.
                ViewUtils.hideKeyboard(activity!!.currentFocus)
                data().searchMode.setOpen(false)
                showNavigation(true, AnimationType.ANIMATE)
                val searchPanelAnimation =
                    ViewAnimator.create(searchPanel, TransitionType.TO_THE_BOTTOM)
                // During initialization the panel leaves instantly instead of sliding down.
                if (isInitialization) {
                    searchPanelAnimation.setMode(AnimationType.INSTANT)
                }
                searchPanelAnimation.start()
            }
        }
    }
}
