/*
 * Abstract chooser fragment that takes a ChooserController by placement key when attached, listens
 * to it, and turns the controller's section data into displayed items. onAttach injects the
 * fragment and registers it as listener; onDetach undoes both steps. onCreateView binds the
 * BaseView, sizes the recycler and margins, then lets the subclass build its views before it
 * either shows the loader or draws items that were loaded earlier. onItemsReady gathers the
 * matching sections and their Optionable items, asks the subclass's prepareItems for a callback,
 * and schedules it through a ReloadTargetsFunction. The navigation item travels in the fragment
 * arguments, written by putNavigationItem and read lazily.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activities.base.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.fields.switches.BaseController
import app.fields.switches.ChooserController
import app.fields.switches.PartChooserView
import app.catalog.controller.ChooserControllerImpl
import com.talrerel.osmose.android.interfaces.controllers.ChooserItemsListener
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.ChooserNavigationItem
import app.chooser.targets.ReloadTargetsFunction
import app.ui.util.ResourceUtils
import app.list.HeaderFooterAdapter
import app.ui.widgets.BaseScreen
import app.ui.widgets.LoadingView
import app.analytics.ConfiguratorSettings as ControllerApp
import com.talrerel.osmose.core.controller.application.injection.instance
import app.catalog.categories.ConfiguratorHelper
import com.talrerel.osmose.core.controller.listeners.ConfiguratorConfigurationListener
import app.configurator.state.ConfiguratorStateManager
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/**
 * Base class for fragments that manages displaying items contained in a [HeaderFooterAdapter].
 */
abstract class Chooser_Base(
    controllerInstanceKey: BaseController.ControllerPlacement,
) : BaseFragment<Chooser_Base.BaseView>(),
    HeaderFooterAdapter.DataChangeListener,
    ChooserItemsListener,
    PartChooserView,
    ConfiguratorConfigurationListener {
    /**
     * Read once, on first access; the arguments must already hold an entry written by
     * putNavigationItem, or the !! or the cast throws.
     */
    protected val navigationItem: ChooserNavigationItem by lazy {
        arguments!!.getSerializable(CHOOSER_NAVIGATION_ITEM_KEY) as ChooserNavigationItem
    }
    /**
     * Used only in onAttach to pick this fragment's controller out of baseController.
     */
    private val controllerInstanceKey = controllerInstanceKey
    private val loadingMessage by lazy { getString(R.string.loading) }
    /**
     * True only when the configurator bottom UI is used and the part choosers are not centered;
     * lazy, so resources are read after attach and only once.
     */
    protected val usesFooter: Boolean by lazy {
        (
            useConfiguratorBottomUI &&
                resources.getBoolean(R.bool.center_part_choosers) == false
        )
    }
    protected val footerSize: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.navigation_back_button_size)
    }
    /**
     * Subclasses return a pixel value that onCreateView applies as both the left and the right
     * margin of marginContainer.
     */
    protected open fun contentSideMargins(): Int = 0
    /**
     * Set in onAttach and cleared in onDetach, so every use goes through a null-safe call.
     */
    protected var chooserController: ChooserController? = null
    /**
     * When false, onItemsReady returns at once and builds no items.
     */
    internal open val manageContent = true
    protected abstract fun adapter(): HeaderFooterAdapter<*>?
    protected abstract val emptyMessage: String

    /*
     * Create internal views.
     */
    protected abstract fun onCreateViewInternal()

    /**
     * Called whenever items must be reloaded.
     * @param sections All displayed chooser sections.
     * @param categories A "section -> category data" map.
     * @return A function to start the data handling process.
     */
    protected abstract fun prepareItems(
        sections: List<ConfiguratorHelper.ChooserSectionData>,
        categories: Map<ConfiguratorHelper.ChooserSectionData, ConfiguratorHelper.ChooserCategoryData>,
    ): () -> Unit

    /**
     * These listener callbacks do nothing here.
     */
    override fun displayShadesForAccessory(accessory: Accessory) = Unit
    override fun updateShadesForAccessory(accessory: Accessory) = Unit
    override fun onAccessoryRemoved(configurationInstanceId: Long, accessory: Accessory) = Unit
    override fun onItemLoadingStateChanged(newProgress: ConfiguratorStateManager.ItemLoadingProgress) = Unit

    /**
     * Reload the content when the given refreshables concern it and the first load is done.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        if (!BaseActivity.shouldRefresh(null, pTargets = *refreshables)) return

        // A refresh is ignored until the first load has ended, which onDataChanged marks by
        // clearing isFirstLoad.
        chooserController?.takeIf { it.data().isFirstLoad == false }?.let {
            startLoading()
            onItemsReady()
        }
    }

    /**
     * If needed, display the loading widget, on the adapter when there is one.
     */
    override fun startLoading() {
        withViewSafe {
            chooserController?.let { controller ->
                if (
                    navigationItem.displayMode.displaysSearchResults ||
                    controller.data().isSearchResultsDisplayed
                ) {
                    val target = adapter()
                    when {
                        // With search enabled, or with no adapter, the whole loading view is used;
                        // otherwise the loader is placed on the adapter.
                        controller.data().viewConfiguration.isSearchEnabled || target == null -> {
                            loadingView.startLoading()
                        }
                        else -> {
                            loadingView.startLoadingOn(target)
                        }
                    }
                }
            }
        }
    }

    override fun onItemsReady() {
        withViewSafe {
            if (activity == null || !manageContent) return@withViewSafe
            chooserController?.let { controller ->
                val controllables = arrayListOf<Optionable>()
                val selectedSection: ConfiguratorHelper.ChooserSectionData?
                val hasSearch = navigationItem.getSectionIndex()?.let { it < 0 } ?: false
                // A null selectedSection lets every targeted section through.
                if (hasSearch.not()) selectedSection = navigationItem.findChooserCategory(controller.data())
                else selectedSection = null
                val categoryId = navigationItem.getCategoryId()
                val displayedChooserResults = arrayListOf<ConfiguratorHelper.ChooserSectionData>()
                val sections = controller.targetedSectionData(categoryId, navigationItem.displayMode.displaysSearchResults)
                if (hasSearch.not()) {
                    // Items whose asOptionable result is empty are dropped, so controllables holds
                    // only the present values of the kept sections.
                    sections.forEach { section ->
                        if (selectedSection == null || selectedSection == section) {
                            displayedChooserResults.add(section)
                            section.items
                                .map { it.asOptionable() }
                                .filter { it.isPresent }
                                .forEach { controllables.add(it.get()) }
                        }
                    }
                }
                // Category data of each displayed section.
                val categories = mutableMapOf<ConfiguratorHelper.ChooserSectionData, ConfiguratorHelper.ChooserCategoryData>()
                // Sections without a category of this id get no entry, so the map can have fewer
                // entries than displayedChooserResults.
                displayedChooserResults.forEach { section ->
                    if (selectedSection == null || selectedSection == section) {
                        section.content
                            .findById(categoryId)
                            ?.let { categories[section] = it }
                    }
                }
                val callback = prepareItems(displayedChooserResults, categories)
                // The controllables and the subclass callback are handed over together with this
                // fragment.
                val caller = ReloadTargetsFunction(controllables, callback, this@Chooser_Base, this)
                // Delay by the medium animation time when search results are displayed.
                val delay: Int = if (controller.data().isSearchResultsDisplayed) {
                    resources.getInteger(android.R.integer.config_mediumAnimTime)
                } else {
                    0
                }
                // The controller is marked as no longer loading as soon as the call is handed
                // over.
                runOnUiThreadWithAttachDelay(delay, caller)
                controller.data().isLoading = false
            }
        }
    }

    /**
     * The controller is cast to ChooserControllerImpl, so another ChooserController type throws
     * ClassCastException here.
     */
    override fun onDataChanged() {
        chooserController?.let {
            (it as ChooserControllerImpl).refreshSelectionWithSelectionEvent(false)
            // Clearing isFirstLoad is what lets refreshContent reload from now on.
            it.data().isFirstLoad = false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        instance().inject(this)
        // The cast throws if the controller under this key is not a ChooserController.
        val controller = baseController.getController(controllerInstanceKey) as ChooserController
        controller.attachListener(this)
        chooserController = controller
    }

    override fun createViewInternal(root: View): BaseView {
        return BaseView(root, loadingMessage)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflated without attaching to the container, as the fragment returns the root itself.
        val root: View = inflater.inflate(R.layout.fragment_part_chooser_content, container, false)
        initViewContent(root, savedInstanceState)
        withViewSafe {
            emptyView.text = emptyMessage
            // Dynamic layouts.
            if (resources.getBoolean(R.bool.center_part_choosers)) {
                // If we're on "centered" layouts, do use a dynamic layout.
                dataRecycler.setHasFixedSize(false)
                (dataRecycler.layoutParams as FrameLayout.LayoutParams).width = FrameLayout.LayoutParams.WRAP_CONTENT
            } else {
                // A fixed size tells RecyclerView that adapter changes don't resize it; this holds
                // only in the non-centered layout, where the recycler keeps its layout width.
                dataRecycler.setHasFixedSize(true)
            }
            // The background is a color resource id, resolved against the view's context.
            chooserController?.backgroundColor?.let { colorBackground ->
                loadingView.view.apply {
                    setBackgroundColor(ResourceUtils.getColor(context, colorBackground))
                }
            }
            // Content margins.
            val sideMarginContent = contentSideMargins()
            // The same value goes to both sides, so the content stays centered within the
            // container.
            marginContainer.apply {
                (layoutParams as ViewGroup.MarginLayoutParams).leftMargin = sideMarginContent
            }
            marginContainer.apply {
                (layoutParams as ViewGroup.MarginLayoutParams).rightMargin = sideMarginContent
            }
        }
        // Runs after the base views are bound, so subclasses can use them.
        onCreateViewInternal()
        // On a first load the loader is shown; the existing comment below covers data that was
        // already loaded.
        chooserController?.data()?.let {
            if (it.isFirstLoad) startLoading()
            // Items loaded before this view was made are shown at once, and their loading is over.
            if (!it.isLoading) {
                onItemsReady()
                hideProgress()
            }
        }
        return root
    }

    override fun onDetach() {
        // Undoes onAttach: the fragment leaves the injector, stops listening and drops the
        // controller before the superclass detaches.
        instance().remove(this)
        chooserController?.detachListener(this)
        chooserController = null
        super.onDetach()
    }

    override fun refreshPartSelection() {
        // The selection refresh is left to the controller.
        chooserController?.refreshSelection()
    }

    /** The controller's selected parts. */
    override fun setItems(items: List<PartChooserItem>) = refreshPartSelection(items)

    /**
     * Delegates to clearList.
     */
    override fun clear() = clearList()

    /**
     * Shares startLoading's rules, so progress shows only in the search cases.
     */
    override fun showProgress() = startLoading()

    /**
     * Hiding the loader goes through withViewSafe, like startLoading.
     */
    override fun hideProgress() = withViewSafe { loadingView.endLoading() }

    /**
     * Visibility changes go through withViewOnUiThread.
     */
    override fun showEmpty() = withViewOnUiThread { emptyView.visibility = View.VISIBLE }

    override fun hideEmpty() = withViewOnUiThread { emptyView.visibility = View.GONE }

    /**
     * Holds the inflated chooser views; they are bound in onRestoreState, and the loading text is
     * given by the fragment.
     */
    class BaseView internal constructor(root: View, private val loadingMessage: String) : BaseScreen(root) {
        lateinit var dataRecycler: RecyclerView
        lateinit var emptyView: TextView
        lateinit var loadingView: LoadingView
        lateinit var marginContainer: View
        lateinit var contentContainer: View
        var contentVisible = false

        override fun onRestoreState(savedInstanceState: Bundle?) {
            // Each lookup uses !!, so a layout without these ids throws here.
            dataRecycler = findView<RecyclerView>(R.id.fragment_part_chooser_recycler)!!
            emptyView = findView<TextView>(R.id.fragment_part_chooser_empty)!!
            // The loading layout is wrapped in a LoadingView, and its text view gets the loading
            // message.
            root.findViewById<View>(R.id.item_loading_layout)!!
                .apply { loadingView = LoadingView(this) }
                .findViewById<TextView>(R.id.item_loading_text)!!
                .apply { text = loadingMessage }
            marginContainer = findView<View>(R.id.fragment_part_chooser_content_container)!!
        }
    }

    companion object {
        /**
         * The same key is used by putNavigationItem to write and by navigationItem to read.
         */
        private const val CHOOSER_NAVIGATION_ITEM_KEY = "CHOOSER_NAVIGATION_ITEM_KEY"
        fun putNavigationItem(bundle: Bundle, navigationItem: ChooserNavigationItem) {
            bundle.putSerializable(CHOOSER_NAVIGATION_ITEM_KEY, navigationItem)
        }
    }
}
