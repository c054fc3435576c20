/*
 * Shows a tabbed catalog screen that puts one of three child CatalogFragment instances (catalog,
 * collection or bookmarks) into a single container. newInstance packs the opening mode, the
 * placement and the optional tab items into the arguments. onAttach looks up the
 * MultiCatalogControllerImpl for the placement, registers this fragment as its listener, copies
 * the items into it and picks a starting tab. onCreateView sizes the root, wires the tab buttons
 * to the controller and replays its state; after that the controller drives the UI through the
 * listener callbacks until onDetach unregisters it.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.catalog.controller.MultiCatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.fields.switches.BaseController.ControllerPlacement as Placement
import app.catalog.callbacks.MultiCatalogView
import app.catalog.navigation.CatalogNavigator as MultiCatalogListener
import app.catalog.navigation.CatalogSection as MultiCatalogTab
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class MultiCatalogFragment : BaseFragment<MultiCatalogView>(), MultiCatalogListener {

    companion object {
        /**
         * Static builder for [MultiCatalogFragment] instances.
         *
         * @param targetController The identifier of the targeted controller
         * @param catalogItem      The base catalog item of the catalog tab
         * @param collectionItem   The base collection item of the collection tab
         * @param bookmarksItem    The base bookmarks item of the bookmarks tab
         */
        fun newInstance(
            targetController: Placement,
            catalogItem: CatalogItem? = null,
            collectionItem: CatalogItem? = null,
            bookmarksItem: CatalogItem? = null
        ): MultiCatalogFragment {
            // The opening mode is DRAWER only when the placement reports isInDrawer. Each tab item
            // is stored only when it is non-null, so a missing key reads back as null in onAttach.
            return MultiCatalogFragment().apply {
                arguments = Bundle().also {
                    BaseFragment.putArguments(
                        it,
                        if (targetController.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER else BaseFragment.FragmentOpeningMode.NORMAL,
                        targetController
                    )
                    if (catalogItem != null) {
                        it.putSerializable("CATALOG_ITEM_KEY", catalogItem)
                    }
                    if (collectionItem != null) {
                        it.putSerializable("COLLECTION_ITEM_KEY", collectionItem)
                    }
                    if (bookmarksItem != null) {
                        it.putSerializable("BOOKMARKS_ITEM_KEY", bookmarksItem)
                    }
                }
            }
        }
    }

    /**
     * Controller used by this instance.
     */
    private var controller: MultiCatalogControllerImpl? = null

    /**
     * Runs [block] on the controller, if any.
     */
    private fun controllerOp(block: MultiCatalogControllerImpl.() -> Unit) {
        controller?.block()
    }

    /**
     * Runs [block] with the view and the controller, if the controller is available.
     */
    private fun controllerWithView(block: MultiCatalogView.(MultiCatalogControllerImpl) -> Unit) {
        withViewSafe { controller?.let { block(it) } }
    }

    /**
     * Runs [block] on the UI thread with the view and the controller, if the controller is available.
     */
    private fun controllerOnUIThread(block: MultiCatalogView.(MultiCatalogControllerImpl) -> Unit) {
        withViewOnUiThread { controller?.let { block(it) } }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the controller registered for this placement is
        // not a MultiCatalogControllerImpl.
        controller = baseController.getController(targetedController) as MultiCatalogControllerImpl
        controllerOp {
            attachListener(this@MultiCatalogFragment)
            // On first display, initialize current tab.
            // Also initialize tab when [R.bool.configurator_catalog_reset_tab_on_open] is enabled.
            val resetTab = currentTab == null || resources.getBoolean(R.bool.configurator_catalog_reset_tab_on_open)
            // The items are reassigned from the arguments on every attach, so a key that was never
            // stored sets that item to null on the controller.
            arguments?.let { arg ->
                catalogTabItem = arg.getSerializable("CATALOG_ITEM_KEY") as CatalogItem?
                collectionTabItem = (arg.getSerializable("COLLECTION_ITEM_KEY") as CatalogItem?)
                bookmarksTabItem = arg.getSerializable("BOOKMARKS_ITEM_KEY") as CatalogItem?
            }
            // The order of the checks gives collection priority over catalog, and catalog over
            // bookmarks. For example, with catalog and bookmarks items but no collection item,
            // CATALOG is chosen; with no items the tab is null and no child is shown.
            if (resetTab) {
                currentTab = when {
                    collectionTabItem != null -> MultiCatalogTab.COLLECTION
                    catalogTabItem != null -> MultiCatalogTab.CATALOG
                    bookmarksTabItem != null -> MultiCatalogTab.BOOKMARKS
                    else -> null
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_multi_catalog, container, false).also { result ->
            initViewContent(result, savedInstanceState)
            // Runs only when the controller is set, so sizing and button wiring are skipped
            // without one.
            controllerWithView { controller ->
                result.layoutParams.width =
                    if (controller.isFullScreenAboveConfigurator()) {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        resources.getDimensionPixelOffset(R.dimen.visualization_catalog_width)
                    }
                // The buttons do not swap the child fragment themselves. They only assign the tab
                // on the controller, read through the field at click time so that a detached
                // fragment does nothing.
                buttons.forEach { (tab, button) ->
                    button.setOnClickListener { this@MultiCatalogFragment.controller?.currentTab = tab }
                }
                // Each available tab is replayed as added and none as removed. This makes its
                // button visible and recomputes the weight sum, while buttons of unavailable tabs
                // keep the visibility from the layout.
                controller.availableTabs.forEach { availableTabsChange(it, null) }
                // The first display is done directly rather than through the listener callback,
                // which passes true instead.
                currentTabChange(useAnimations = false)
                // Assigning the tab to itself runs the controller's currentTab setter again with
                // the same value.
                controller.currentTab = controller.currentTab
            }
        }
    }

    /**
     * The listener must be detached before the field is cleared, because controllerOp does nothing
     * once controller is null.
     */
    override fun onDetach() {
        controllerOp { detachListener(this@MultiCatalogFragment) }
        controller = null
        super.onDetach()
    }

    override fun createViewInternal(root: View) = MultiCatalogView(root)

    // region MultiCatalogListener

    override fun currentTabChange() = currentTabChange(true)

    override fun titleChanged(title: String?, closeButton: Boolean) {
        // Title updates may arrive from the controller on any thread, so they are posted to the UI
        // thread.
        withViewOnUiThread {
            titleView.apply {
                setSubtitle(closeButton, false)
                setTitle(title, false)
            }
        }
    }

    /**
     * Either argument may be null, and only non-null tabs change their button's visibility.
     */
    override fun availableTabsChange(added: MultiCatalogTab?, removed: MultiCatalogTab?) {
        controllerOnUIThread { controller ->
            added?.let { buttons[it]?.visibility = View.VISIBLE }
            removed?.let { buttons[it]?.visibility = View.GONE }
            val tabsNumber = controller.availableTabs.size
            // The weight sum follows the controller's tab count. For example, with catalog and
            // bookmarks it is 2 and the bar is shown; with only bookmarks it is 1 and the whole
            // bar is hidden.
            buttonsLayout.weightSum = tabsNumber.toFloat()
            buttonsContainer.visibility = if (tabsNumber <= 1) View.GONE else View.VISIBLE
        }
    }

    // endregion

    // region Data display

    /**
     * Flag used to execute [configurator_catalog_reset_catalog_tab_on_open] only once.
     */
    private var isFirstCatalogTabDisplay = true

    /**
     * Displays the catalog of the current tab and updates the activated tab button.
     */
    private fun currentTabChange(useAnimations: Boolean) {
        controllerOnUIThread { controller ->
            val catalogNavigationFragment: CatalogFragment? = when (controller.currentTab) {
                MultiCatalogTab.CATALOG -> {
                    // The catalog tab maps the datasheet multi-catalog placement to
                    // CATALOG_DATASHEET_IN_VISUALIZATION and every other placement to
                    // CATALOG_IN_VISUALIZATION.
                    val targetedController = when (this@MultiCatalogFragment.targetedController) {
                        Placement.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION -> {
                            Placement.CATALOG_DATASHEET_IN_VISUALIZATION
                        }
                        else -> Placement.CATALOG_IN_VISUALIZATION
                    }
                    // The flag is cleared on the first catalog display whatever the resource says.
                    // Later catalog displays therefore always pass true as the third argument, and
                    // only the first may pass false.
                    val shouldResetCatalogTabOnOpen = isFirstCatalogTabDisplay &&
                        resources.getBoolean(R.bool.configurator_catalog_reset_catalog_tab_on_open)
                    isFirstCatalogTabDisplay = false
                    // The controller's catalogTabItem must be non-null whenever CATALOG is
                    // current, otherwise !! throws.
                    CatalogFragment.newInstance(
                        0,
                        targetedController,
                        !shouldResetCatalogTabOnOpen,
                        controller.catalogTabItem!!
                    )
                }
                MultiCatalogTab.COLLECTION -> {
                    // The collection tab supports only the two multi-catalog placements below. Any
                    // other placement throws IllegalArgumentException when COLLECTION becomes
                    // current.
                    val targetedController = when (this@MultiCatalogFragment.targetedController) {
                        Placement.MULTI_CATALOG_IN_VISUALIZATION -> {
                            Placement.COLLECTION_IN_VISUALIZATION
                        }
                        Placement.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION -> {
                            Placement.CATALOG_REPLACEMENT_IN_VISUALIZATION
                        }
                        else -> throw IllegalArgumentException(
                            "Unsupported controller ${this@MultiCatalogFragment.targetedController}"
                        )
                    }
                    CatalogFragment.newInstance(
                        0,
                        targetedController,
                        false,
                        controller.collectionTabItem!!
                    )
                }
                MultiCatalogTab.BOOKMARKS -> {
                    // Bookmarks always use BOOKMARKS_IN_VISUALIZATION and pass true, whatever this
                    // fragment's placement is.
                    CatalogFragment.newInstance(
                        0,
                        Placement.BOOKMARKS_IN_VISUALIZATION,
                        true,
                        controller.bookmarksTabItem!!
                    )
                }
                else -> null
            }
            // When no tab is current, the transaction replaces nothing and the previous child
            // stays in the container.
            childFragmentTransaction {
                // Shows the catalog of the current tab in the catalog container
                catalogNavigationFragment?.let { replace(fragmentContainer.id, it) }
            }
            // At most one button ends up activated: the one matching the current tab, or none when
            // the tab is null.
            buttons.forEach { (tab, button) -> button.isActivated = tab == controller.currentTab }
        }
    }

    // endregion
}
