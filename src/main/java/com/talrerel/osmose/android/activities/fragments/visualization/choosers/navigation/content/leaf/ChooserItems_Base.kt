/*
 * Base fragment for part choosers that show items in a grid (or a single horizontal row) through a
 * ChooserContentAdapter. onCreate builds the adapter and a multiple-selection RecyclerActionMode
 * from the controller's first configuration. onCreateViewInternal then attaches them to the
 * recycler, and in fullscreen adds a scroll arrow that fades with handleScroll. prepareItems
 * builds the item list and returns it inside a deferred ChooserItemsTask, and refreshPartSelection
 * syncs the selection with it. The shouldScrollToSelected flag links view creation, clearList and
 * refreshPartSelection, so the list jumps to the selection once per fresh load.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import app.catalog.controller.ChooserControllerImpl
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import app.adapters.chooser.ChooserContentAdapter
import app.fields.switches.BaseController
import app.fields.switches.ChooserController
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.ChooserNavigationItem
import app.chooser.listeners.ChooserItemsTask
import app.chooser.listeners.ChooserScrollOnClickListener
import app.chooser.listeners.ColumnWidthCalculator
import app.chooser.listeners.ItemsScrollListener
import app.chooser.listeners.ChooserLayoutChangeListener
import app.ui.util.ConditionalAction
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import app.list.HeaderFooterAdapter
import app.list.RecyclerActionMode
import app.list.RecyclerBuilder
import app.list.BaseItem
import app.catalog.categories.ConfiguratorHelper
import app.configurator.state.ConfiguratorStateManager
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.util.PhotoStyle
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Subclasses supply the column count, photo style and three adapter feature switches. The
 * placement key is passed straight to Chooser_Base.
 */
abstract class ChooserItems_Base(controllerInstanceKey: BaseController.ControllerPlacement) : Chooser_Base(controllerInstanceKey) {
    /**
     * Built in onCreate and kept until the fragment is destroyed. Every method below does nothing
     * if it is still null.
     */
    private var mAdapter: ChooserContentAdapter? = null

    /**
     * Created with MULTIPLE_SELECTION in onCreate. refreshPartSelection branches on its current
     * mode to apply the selection.
     */
    private var mActionMode: RecyclerActionMode<BaseItem<PartChooserItem, out FlexibleViewHolder>>? = null
    protected abstract val numberOfColumns: Int
    /**
     * The three feature hooks are read once per view creation. Each one that returns true enables
     * the matching option on the adapter.
     */
    protected abstract fun useCircularPhotos(): Boolean

    protected abstract fun useAlphaSelection(): Boolean

    protected abstract fun useTitleAlphaSelection(): Boolean

    /**
     * Runs for each new view, so listener registration here is paired with removal in
     * onDestroyView.
     */
    override fun onCreateViewInternal() {
        withViewSafe {
            val adapter: ChooserContentAdapter? = mAdapter
            if (adapter != null) {
                val controller: ChooserController? = chooserController
                if (controller != null) {
                    adapter.addActionsListener(controller)
                }

                // The local value shadows the abstract property. A horizontal list always uses one
                // span, giving a single row, while a vertical one uses the subclass count, e.g. 3
                // columns.
                val numberOfColumns = if (isHorizontal) 1 else this@ChooserItems_Base.numberOfColumns
                val margins = resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins)
                // Header and empty-item layouts are registered as big spans, so they fill a whole
                // row instead of one cell.
                addRecyclerBuilder(RecyclerBuilder.createGridFor(dataRecycler, adapter, if (isHorizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL).setSpanCount(numberOfColumns).addBigSpans(R.layout.item_part_chooser_header, R.layout.item_part_chooser_header_light, R.layout.item_part_chooser_empty).addPaddingDecoration(margins).setEmptyView(emptyView).setDataListener(this@ChooserItems_Base))
                // isHorizontal is only true when not fullscreen, so this branch runs exactly when
                // fullscreen is enabled, and the list is then vertical.
                if (isFullscreen && !isHorizontal) {
                    val inflater: LayoutInflater = getLayoutInflater()
                    val root: ViewGroup = root as ViewGroup
                    val scrollArrowView: View = inflater.inflate(R.layout.fragment_part_chooser_content_scroll_arrow, root, false)
                    val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                    val context = context
                    val buttonMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics).toInt()
                    // The footer height is added to the bottom margin so the arrow sits above the
                    // footer, 4dp clear of the edges.
                    layoutParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin + footerSize)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    // The arrow starts hidden with contentVisible false, so the first handleScroll
                    // that finds scrollable content fades it in.
                    scrollArrowView.setVisibility(View.GONE)
                    contentVisible = false
                    root.addView(scrollArrowView, layoutParams)
                    val activity = activity
                    if (activity != null) {
                        val size = Point()
                        val wM: WindowManager = activity.getWindowManager()
                        wM.getDefaultDisplay().getSize(size)
                        // One click scrolls by two thirds of the screen length along the list
                        val scrollDistance = ((if (isHorizontal) size.x else size.y) / 1.5).toInt()
                        scrollArrowView.setOnClickListener(ChooserScrollOnClickListener(scrollDistance, scrollArrowView, this@ChooserItems_Base, this))
                    }
                    // handleScroll reads the arrow back from marginContainer.
                    marginContainer = scrollArrowView
                    // Both layout changes and scrolling can change whether more content remains,
                    // so both re-check the arrow.
                    dataRecycler.addOnLayoutChangeListener(ChooserLayoutChangeListener(this@ChooserItems_Base))
                    dataRecycler.addOnScrollListener(ItemsScrollListener(this@ChooserItems_Base))
                }

                adapter.setInteractive(true)
                // Requests one scroll to the selected item on the next refreshPartSelection.
                shouldScrollToSelected = true
                if (useMiniContent) {
                    adapter.enableMiniContent(true)
                }

                if (useCircularPhotos()) {
                    adapter.enableCircularPhotos(true)
                }

                if (useAlphaSelection()) {
                    adapter.enableAlphaSelection(true)
                }

                if (useTitleAlphaSelection()) {
                    adapter.enableAlphaTitle(true)
                }

                // Column widths can only be measured once the recycler is laid out, so the
                // calculator is queued to run after layout, gated on the content holder.
                if (useMiniContent) {
                    val container = this@ChooserItems_Base.contentHolder
                    val recycler = dataRecycler
                    val calculator = ColumnWidthCalculator(this, margins, numberOfColumns, adapter)
                    if (container != null && recycler != null) {
                        ViewUtils.runAfterLayout(recycler, ConditionalAction(container, calculator))
                    }
                }
            }
        }
    }

    /**
     * Compares scrollability with the stored contentVisible so the fade animation only starts when
     * the state flips, not on every scroll event.
     */
    internal fun handleScroll() {
        withViewSafe {
            val canScroll = if (isHorizontal) dataRecycler.canScrollHorizontally(0) else dataRecycler.canScrollVertically(0)
            val scrollView: View? = marginContainer
            if (scrollView != null && canScroll != contentVisible) {
                TalrerelAnimator.animate(scrollView, if (canScroll) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT).start()
                contentVisible = canScroll
            }
        }
    }

    /**
     * Unregisters the controller added in onCreateViewInternal before the view is torn down.
     */
    override fun onDestroyView() {
        val controller: ChooserController? = chooserController
        if (controller != null) {
            val adapter: ChooserContentAdapter? = mAdapter
            if (adapter != null) {
                adapter.removeActionsListener(controller)
            }
        }

        super.onDestroyView()
    }

    override fun adapter(): HeaderFooterAdapter<*>? {
        return mAdapter
    }

    override fun invalidateItems() {
        withViewOnUiThread {
            val adapter: ChooserContentAdapter? = mAdapter
            if (adapter != null) {
                adapter.notifyAllItemsChanged()
            }
        }
    }

    /**
     * Re-arms shouldScrollToSelected so the next selection refresh after reloading scrolls to the
     * selection again.
     */
    override fun clearList() {
        withViewOnUiThread {
            val adapter: ChooserContentAdapter? = mAdapter
            if (adapter != null) {
                shouldScrollToSelected = true
                adapter.clearItems()
            }
        }
    }

    /**
     * Refreshes only the row of the part whose loading progress changed.
     */
    override fun onItemLoadingStateChanged(newProgress: ConfiguratorStateManager.ItemLoadingProgress) {
        super.onItemLoadingStateChanged(newProgress)
        val adapter: ChooserContentAdapter? = mAdapter
        if (adapter != null) {
            val part = newProgress.item
            // The adapter entry at the index equal to the part's section number is taken as its
            // header. If that entry is not a ChooserHeader, the safe cast gives null and the
            // rebuilt item has no header.
            val categoryItem = adapter.getItem(part.sectionNumber().toInt()) as? ChooserContentAdapter.ChooserHeader

            withViewOnUiThread {
                val adapter: ChooserContentAdapter? = mAdapter
                if (adapter != null) {
                    val header = Optional.fromNullable<ChooserContentAdapter.ChooserHeader>(categoryItem)
                    // Rebuilding the content item for the part lets getGlobalPositionOf find its
                    // current position to notify.
                    val newItem = adapter.contentItem(part, header)
                    adapter.notifyItemChangedAt(adapter.getGlobalPositionOf(newItem))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val controller: ChooserController? = chooserController
        // The controller must be a ChooserControllerImpl, otherwise the cast throws.
        val navigationData = if (controller != null) (controller as ChooserControllerImpl).data() else null
        if (navigationData != null) {
            // Only the first configuration is used. An empty list falls through to the exception
            // below, as does a missing controller or missing data.
            val configuration = navigationData.configurations.firstOrNull()
            if (configuration != null) {
                val newAdapter = ChooserContentAdapter(this, configuration, isHorizontal)
                val selectionTool: RecyclerActionMode<BaseItem<PartChooserItem, out FlexibleViewHolder>> = RecyclerActionMode(newAdapter, RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION)
                this.mAdapter = newAdapter
                this.mActionMode = selectionTool
                return
            }
        }
        throw IllegalStateException("No controller during init")
    }

    /**
     * Builds the full item list now and returns a ChooserItemsTask wrapping it to be run later.
     * Without a view the fallback returns a lambda that does nothing.
     */
    override fun prepareItems(sections: List<ConfiguratorHelper.ChooserSectionData>, categories: Map<ConfiguratorHelper.ChooserSectionData, ConfiguratorHelper.ChooserCategoryData>): () -> Unit {
        return withView({ {} }) {
            val list = ArrayList<BaseItem<PartChooserItem, out FlexibleViewHolder>>()
            val showSectionHeaders = navigationItem.displayMode == ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS
            val springboard = navigationItem.displayMode == ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS
            val adapter: ChooserContentAdapter? = mAdapter
            if (adapter != null) {
                for (section in sections) {
                    // Springboard mode ignores section headers. Each item is tagged with its
                    // category's header, or with none when the category has no header.
                    if (springboard) {
                        for (categoryData in section.categories) {
                            val springboardHeader: Optional<ChooserContentAdapter.ChooserHeader> = if (categoryData.categoryHeader != null) {
                                Optional.of(adapter.contentHeader(categoryData.categoryHeader!!))
                            } else {
                                Optional.absent()
                            }
                            for (item in categoryData.items) {
                                list.add(adapter.contentItem(item, springboardHeader))
                            }
                        }
                        continue
                    }
                    // Section headers are shown only in ALL_ITEMS_WITH_SECTIONS mode and only when
                    // the section has one.
                    val sectionHeader: Optional<ChooserContentAdapter.ChooserHeader> = if (showSectionHeaders && section.header.isPresent) {
                        Optional.of(adapter.contentHeader(section.header.get()))
                    } else {
                        Optional.absent()
                    }
                    // A non-empty categories map replaces each section's own items. A section
                    // missing from that map then adds nothing, while an empty map falls back to
                    // section.items.
                    val items = if (categories.isNotEmpty()) categories[section]?.items ?: emptyList() else section.items
                    for (item in items) {
                        list.add(adapter.contentItem(item, sectionHeader))
                    }
                }
            }
            ChooserItemsTask(this@ChooserItems_Base, list)
        }
    }

    /**
     * Rebuilds adapter items for the selected parts so the action mode can match them, then
     * applies the selection according to the mode.
     */
    override fun refreshPartSelection(items: List<PartChooserItem>) {
        withViewOnUiThread {
            val adapter: ChooserContentAdapter? = mAdapter
            if (adapter != null) {
                val itemList = ArrayList<BaseItem<PartChooserItem, out FlexibleViewHolder>>()
                for (item in items) {
                    val header: Optional<ChooserContentAdapter.ChooserHeader> = if (item.sectionHeader().isPresent) {
                        Optional.of(adapter.contentHeader(item.sectionHeader().get()))
                    } else {
                        Optional.absent()
                    }
                    itemList.add(adapter.contentItem(item, header))
                }
                val mode = mActionMode
                if (mode != null) {
                    when (mode.mode) {
                        RecyclerActionMode.SelectionMode.NONE -> Log.e("RecyclerActionMode", "Cannot select item : no action mode selected.")
                        RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION,
                        RecyclerActionMode.SelectionMode.SINGLE_SELECTION -> if (itemList.isEmpty()) mode.clearSelection() else mode.selectOnly(itemList)
                        RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> when (mode.actionModeState) {
                            // The clear or select call's Boolean result decides whether to react.
                            // An emptied selection closes the open action mode, while a non-empty
                            // one refreshes its title.
                            RecyclerActionMode.ActionModeState.OPENED -> if (if (itemList.isEmpty())
                                    mode.clearSelection()
                                else mode.selectOnly(itemList)) {
                                if (itemList.isEmpty()) {
                                    if (mode.actionMode.isPresent) {
                                        mode.actionMode.get().finish()
                                    }
                                } else {
                                    mode.updateActionTitle()
                                }
                            }
                            RecyclerActionMode.ActionModeState.CLOSED -> Log.e("RecyclerActionMode", "Cannot select item : MultipleSelection not opened.")
                        }
                        else -> throw IllegalArgumentException("Unsupported action mode : " + mode.mode)
                    }
                }

                // Three outcomes: no selection clears the flag, a selected position clears it and
                // scrolls to the first one, and no selected position leaves it set only while the
                // adapter is EMPTY, so a later refresh with data retries.
                if (shouldScrollToSelected) {
                    if (itemList.isEmpty()) {
                        shouldScrollToSelected = false
                    } else {
                        val selectedPositions = adapter.getSelectedPositions()
                        if (selectedPositions.isNotEmpty()) {
                            shouldScrollToSelected = false
                            // Scrolls to the first of the adapter's selected positions.
                            ViewUtils.scrollToItem(this, dataRecycler, selectedPositions[0], false)
                        } else if (adapter.dataState != HeaderFooterAdapter.DataState.EMPTY) {
                            shouldScrollToSelected = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Reached from outside through photoStyleFor.
     */
    protected abstract fun defaultPhotoStyle(catalog: Catalog): PhotoStyle

    /** Read by ChooserItemsTask when it fills the list. */
    internal val itemsAdapter: ChooserContentAdapter?
        get() = mAdapter
    /**
     * These getters expose inherited values under internal names for helper classes such as
     * ChooserItemsTask and the scroll listeners.
     */
    internal val itemsController: ChooserController?
        get() = chooserController
    internal val showsFooter: Boolean
        get() = usesFooter
    internal val footerHeight: Int
        get() = footerSize
    internal val horizontalList: Boolean
        get() = isHorizontal
    internal fun photoStyleFor(catalog: Catalog): PhotoStyle = defaultPhotoStyle(catalog)

    /**
     * Lazy values are read from resources on first access and keep that value for the fragment's
     * lifetime.
     */
    private val isFullscreen: Boolean by lazy {
        resources.getBoolean(R.bool.enable_part_chooser_fullscreen)
    }

    internal val useMiniContent: Boolean by lazy {
        resources.getBoolean(R.bool.enable_part_chooser_mini_content)
    }
    /**
     * Set true on view creation and in clearList. It is cleared in refreshPartSelection once the
     * scroll happens or is found unnecessary.
     */
    private var shouldScrollToSelected = false
    /**
     * A horizontal row is used only with the bottom configurator UI and never in fullscreen.
     */
    private val isHorizontal: Boolean by lazy {
        useConfiguratorBottomUI && !isFullscreen
    }

    companion object {
        /** Updates the scroll arrow after the items scrolled or were laid out again. */
        internal fun onItemsScrolled(owner: ChooserItems_Base) {
            owner.handleScroll()
        }
    }
}
