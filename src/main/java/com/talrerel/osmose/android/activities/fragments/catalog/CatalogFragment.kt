/*
 * Shows a navigable furniture catalog backed by a CatalogController that the host supplies. On
 * attach the fragment looks up that controller, and a MultiCatalogController when it sits inside
 * the visualization, registers itself as listener and initializes the controller with its child
 * container. The controller then drives it through callbacks: onNavigationChanged swaps the
 * background and search panel, updateButtons mirrors the controller's button states onto the
 * bottom bar, and onTitleChanged pushes titles out. CatalogView owns the bottom button bar and a
 * FurnitureSearchView whose fields follow the catalog of the item currently shown. Starting items
 * travel in the arguments Bundle built by newInstance and are displayed once the view exists;
 * onDetach unregisters and drops both controllers.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import app.database.DataManager
import app.controller.Controller
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.content.res.AppCompatResources
import app.util.AppUtils
import com.google.common.base.Optional
import app.catalog.controller.CatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.activities.base.BaseActivity.HomeBehavior
import app.fields.switches.BaseController
import app.fields.switches.BaseNavigationController
import com.talrerel.osmose.android.interfaces.controllers.NavigationButtonsListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import app.catalog.navigation.CatalogListener as CatalogButtonListener
import app.catalog.navigation.CatalogController
import app.catalog.navigation.VisibilityListener as CatalogTitleListener
import app.catalog.controller.MultiCatalogController
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AnimationDirection
import app.ui.util.AnimationMode
import app.ui.util.TextUtils
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTintedView
import app.ui.widgets.ShowCase
import app.analytics.ServiceLocator
import app.analytics.ConfiguratorSettings.Refreshable
import app.datalayer.DataLayer
import app.download.DocumentFiles
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements the navigation, button, catalog-button and title listener interfaces so the attached
 * controller can call back into it; all view work goes through withViewSafe so callbacks arriving
 * without a view do nothing.
 */
class CatalogFragment :
    BaseFragment<CatalogFragment.CatalogView>(),
    NavigationListener<CatalogItem>,
    NavigationButtonsListener<CatalogItem>,
    CatalogButtonListener,
    CatalogTitleListener {
    /**
     * Keys of the bottom button bar; kept apart from CatalogController.CatalogButtons, so
     * updateButtons maps each controller button to one of these.
     */
    enum class BottomButtons {
        BACK,
        SEARCH,
        SEE_ALL,
    }

    /**
     * Inner class so binding can read the fragment's controller, openingMode and baseCatalogItem
     * directly.
     */
    inner class CatalogView internal constructor(
        root: View,
        internal val search: FurnitureSearchView,
    ) : FragmentViewContent(root) {
        /** The place of the picture behind the catalog, coloured until the picture is there. */
        internal val rootBackground: View by lazy { findView<View>(R.id.fragment_catalog_background)!! }

        /**
         * Lazy so the views are looked up only after the root is inflated; the Enum-keyed map lets
         * the ButtonBarManager slide each button in or out on its own.
         */
        private val bottomButtons by lazy {
            val bottomButtonViews = HashMap<Enum<*>, View>()
            bottomButtonViews[BottomButtons.BACK] = findView<View>(R.id.fragment_catalog_back_button)!!
            bottomButtonViews[BottomButtons.SEARCH] = findView<View>(R.id.fragment_catalog_search_button)!!
            bottomButtonViews[BottomButtons.SEE_ALL] = findView<View>(R.id.fragment_catalog_all_button)!!
            BaseNavigationController.ButtonBarManager(
                findView<View>(R.id.fragment_catalog_bottom_buttons)!!,
                TransitionType.FROM_SIDE_VERTICAL,
                TransitionType.TO_THE_BOTTOM,
                bottomButtonViews,
            )
        }

        /**
         * Chooses the compact search layout when the catalog is in visualization mode, opened in a
         * drawer, or shown on a phone; e.g. a tablet in fullscreen mode opened normally gets the
         * full layout.
         */
        override fun bindViews(savedState: Bundle?) {
            val displayMode = (controller!! as CatalogControllerImpl).displayMode()
            val inDrawer = openingMode == BaseFragment.FragmentOpeningMode.DRAWER
            val compact = displayMode == CatalogController.DisplayMode.VISUALIZATION || inDrawer || !isTablet
            val searchResults = baseCatalogItem.kind == CatalogItem.Kind.SEARCH_RESULTS
            // The search state belongs to the controller rather than the view, so entered criteria
            // outlive a recreated view; the first lambda submits the search and the trailing one
            // clears it.
            search.preInit(
                (controller!! as CatalogControllerImpl).data().searchState,
                controller!!,
                compact,
                searchResults,
                { applyCurrentSearch() },
            ) {
                // Safe call because the controller is nulled in onDetach while the view may still
                // fire this callback.
                controller?.let {
                    (it as CatalogControllerImpl).data().searchState.reset()
                    search.reloadItems()
                }
            }
            // Must follow preInit, which hands the view the state and controller it binds against.
            search.bindViews(savedState)

            (button(BottomButtons.BACK) as Button).text = null
            (button(BottomButtons.SEE_ALL) as Button).text = resources.getString(R.string.view_all_products)

            // The search label appears in landscape alone; portrait shows the icon. The back label
            // is cleared here and set later by updateButtons.
            if (isLandscape) {
                (button(BottomButtons.SEARCH) as Button).text = resources.getString(R.string.search)
            } else {
                (button(BottomButtons.SEARCH) as Button).text = null
            }
        }

        /**
         * Releases the search view's resources together with the fragment view.
         */
        override fun free() {
            search.free()
        }

        internal fun setButtonDisplayed(
            button: BottomButtons,
            displayed: Boolean,
        ) {
            // Shows or hides one button with the bar's configured transitions.
            bottomButtons.setButtonActive(button, displayed)
        }

        internal fun button(button: BottomButtons): View = bottomButtons.getButtonView(button)

        /**
         * The cast throws ClassCastException if the button in the layout is not a
         * TalrerelTintedView.
         */
        internal fun buttonForTinting(button: BottomButtons): TalrerelTintedView =
            bottomButtons.getButtonView(button) as TalrerelTintedView
    }

    /**
     * Set in onAttach and nulled in onDetach; the many controller!! uses below rely on being
     * called between the two.
     */
    var controller: CatalogController? = null
        private set
    private var multiCatalogController: MultiCatalogController? = null
    /**
     * Cache path of the category photo last used as background, kept across instance state so it
     * survives recreation.
     */
    private var mCatalogBackground: String? = null
    /**
     * Whether the controller should restore its previous navigation; onAttach may clear it when
     * the stored hierarchy does not match this fragment's start item.
     */
    private var reloadOldState = false
    /**
     * newInstance always stores a one-element list, so this is the single item the fragment was
     * opened with.
     */
    private val baseCatalogItem by lazy { baseCatalogItems[0] }
    /**
     * Throws if the fragment was created without arguments.
     */
    private val baseCatalogItems by lazy { arguments!!.getSerializable(CATALOG_ITEM_KEY) as ArrayList<CatalogItem> }

    // Title built from the item currently displayed by the controller
    private val clickableTitle: SpannableStringBuilder
        get() {
            // Yields an empty title when the controller has no navigation or no current item.
            val currentItem = (controller!! as CatalogControllerImpl).data().navigation?.current
            val title = SpannableStringBuilder()
            val itemTitle = { item: CatalogItem -> titleOf(item) }
            if (currentItem != null) {
                title.append(itemTitle(currentItem))
            }
            return title
        }

    /**
     * Falls back to the item the fragment was opened with when the controller is detached or has
     * no current item.
     */
    private fun currentCatalogItem(): CatalogItem? =
        (controller as CatalogControllerImpl?)?.data()?.navigation?.current ?: baseCatalogItem

    /**
     * Read by the controller to decide whether to restore its previous hierarchy.
     */
    override fun reloadOldState(): Boolean = reloadOldState

    /**
     * Rebuilds the search fields, which depend on the catalog currently shown.
     */
    override fun reloadSearch() {
        withViewSafe { search.reloadItems() }
    }

    /**
     * Consumes a back press only to close an open search panel; with the panel closed or no view,
     * it returns false so the default back handling proceeds.
     */
    private fun handleBackRequest(): Boolean =
        withViewAndDefaultBehavior({ false }) {
            if (search.isOpen) {
                setSearchDisplayed(false)
                true
            } else {
                false
            }
        }

    /**
     * Normal and drawer back presses share the same rule.
     */
    override fun onBackPressed(): Boolean = handleBackRequest()

    override fun onBackPressedInDrawer(): Boolean = handleBackRequest()

    /**
     * Opens the search panel; the matching button state is forced in setSearchDisplayed.
     */
    override fun onSearchButtonClicked() {
        withViewSafe {
            setSearchDisplayed(true)
        }
    }

    /**
     * For each of the three buttons, reads its display state from the controller's button data,
     * shows or hides it, and configures it only when shown.
     */
    override fun updateButtons(currentItem: CatalogItem) {
        withViewSafe {
            // Back button
            var alreadyDisplayed =
                (controller!! as CatalogControllerImpl).data().buttons.getButtonState(CatalogController.CatalogButtons.BACK)
            setButtonDisplayed(BottomButtons.BACK, alreadyDisplayed)
            if (alreadyDisplayed) {
                // The parent of the current item; null means the root is shown, so the button
                // closes instead of going back.
                val catalogItem = (controller!! as CatalogControllerImpl).data().navigation?.parent
                val backButton = button(BottomButtons.BACK) as TalrerelButton

                val landscape = isLandscape

                if (catalogItem == null) {
                    backButton.setSideDrawables(R.drawable.ic_action_close, 0, 0, 0)
                    if (landscape) {
                        backButton.text = getString(R.string.close)
                    }
                } else {
                    backButton.setSideDrawables(R.drawable.ic_action_arrow_left, 0, 0, 0)
                    if (landscape) {
                        // In landscape the back label names the destination: the catalogs label
                        // for the catalogs list or main categories, otherwise the parent's
                        // category title, or its catalog title when it has no category, which then
                        // must carry a catalog.
                        if (catalogItem.type == CatalogItem.Type.MAIN_CATEGORIES ||
                            catalogItem.type == CatalogItem.Type.CATALOGS
                        ) {
                            backButton.text = getString(R.string.catalogs)
                        } else {
                            val currentCategory = catalogItem.category
                            if (currentCategory != null) {
                                backButton.text =
                                    TextUtils.categoryTitle(
                                        context,
                                        currentCategory,
                                    )
                            } else {
                                backButton.text =
                                    TextUtils.catalogTitle(
                                        context,
                                        catalogItem.catalog!!,
                                    )
                            }
                        }
                    }
                }

                // Portrait keeps the back button icon-only whatever branch ran above.
                if (!landscape) {
                    backButton.text = null
                }
            }
            // Search button
            alreadyDisplayed =
                (controller!! as CatalogControllerImpl).data().buttons.getButtonState(CatalogController.CatalogButtons.SEARCH)
            setButtonDisplayed(BottomButtons.SEARCH, alreadyDisplayed)
            if (alreadyDisplayed) {
                // Toggles the panel, so a second tap closes it.
                button(BottomButtons.SEARCH).setOnClickListener { setSearchDisplayed(!search.isOpen) }
                val searchButton = buttonForTinting(BottomButtons.SEARCH)
                // Activated uses the neutral theme palette, otherwise the opaque one; background,
                // top color and icon tint are set together so the three never mix palettes.
                if ((controller!! as CatalogControllerImpl).data().buttons.isActivated(CatalogController.CatalogButtons.SEARCH)) {
                    searchButton.setBackgroundTint(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.buttons_themable_neutral_background,
                        ),
                    )
                    searchButton.setTopColor(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.button_themable_neutral_top_color,
                        ),
                    )
                    searchButton.setDrawableTint(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.button_themable_neutral_top_color,
                        ),
                    )
                } else {
                    searchButton.setBackgroundTint(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.buttons_background_opaque,
                        ),
                    )
                    searchButton.setTopColor(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.buttons_background_opaque_top_color,
                        ),
                    )
                    searchButton.setDrawableTint(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.buttons_background_opaque_top_color,
                        ),
                    )
                }
            }
            // See all button
            alreadyDisplayed =
                (controller!! as CatalogControllerImpl).data().buttons.getButtonState(CatalogController.CatalogButtons.SEE_ALL)
            setButtonDisplayed(BottomButtons.SEE_ALL, alreadyDisplayed)
            if (alreadyDisplayed) {
                // See all closes the search panel, returning to the full item list.
                button(BottomButtons.SEE_ALL).setOnClickListener { setSearchDisplayed(false) }
            }
        }
    }

    /**
     * Picks a title by item kind. For DIRECT_CHILDREN, a MAIN_CATEGORIES type gives the catalogs
     * label, an item with a category gives its category title, and otherwise the catalog title,
     * which needs a non-null catalog.
     */
    fun titleOf(
        catalogItem: CatalogItem,
        noDatasheetTitle: Boolean = false,
    ): String {
        val category = catalogItem.category
        return when (catalogItem.kind) {
            CatalogItem.Kind.CONTACT_FORM -> {
                // Contact form items without a category show the back label instead.
                category?.name ?: AppUtils.getString(this, R.string.back)
            }
            CatalogItem.Kind.CATALOGS,
            CatalogItem.Kind.CATALOGS_FOR_SEARCH,
            CatalogItem.Kind.SPRINGBOARD,
            -> AppUtils.getString(this, R.string.catalogs)
            CatalogItem.Kind.SEARCH_RESULTS -> getString(R.string.search)
            CatalogItem.Kind.ALL_CHILDREN -> AppUtils.getString(this, R.string.all)
            CatalogItem.Kind.BOOKMARKS -> AppUtils.getString(this, R.string.favorite)
            CatalogItem.Kind.DIRECT_CHILDREN -> {
                when {
                    catalogItem.type == CatalogItem.Type.MAIN_CATEGORIES -> getString(R.string.catalogs)
                    category != null ->
                        TextUtils.categoryTitle(
                            requireContext(),
                            category,
                        )
                    else -> TextUtils.catalogTitle(requireContext(), catalogItem.catalog!!)
                }
            }
            CatalogItem.Kind.COLLECTION,
            CatalogItem.Kind.COLLECTION_FOR_REPLACEMENT,
            -> {
                val collection = catalogItem.collection
                val name = collection?.name()
                // A non-empty collection name is shortened for display; a missing or empty one
                // falls back to the catalog title.
                if (collection != null && name != null && name.isNotEmpty()) {
                    TextUtils.shortenName(requireContext(), collection.name(), null)
                } else {
                    TextUtils.catalogTitle(requireContext(), catalogItem.catalog!!)
                }
            }
            CatalogItem.Kind.PARAMETRIC_DIMENSIONS,
            CatalogItem.Kind.PARAMETRIC_DIMENSIONS_OPTISSIME,
            ->
                getString(R.string.dimensions).capitalize()
            CatalogItem.Kind.PARAMETRIC_ITEM_COUNT,
            CatalogItem.Kind.PARAMETRIC_ITEM_COUNT_OPTISSIME,
            -> getString(R.string.doors_count)
            CatalogItem.Kind.DATASHEET -> {
                // An explicit datasheet title wins; otherwise noDatasheetTitle yields an empty
                // string, else the shortened furniture name of the configuration, or "..." while
                // no configuration exists.
                catalogItem.datasheetTitle ?: if (noDatasheetTitle) {
                    ""
                } else {
                    val configuration = catalogItem.configuration()
                    if (configuration != null) {
                        TextUtils.shortenName(requireContext(), configuration.furniture().name(), null)
                    } else {
                        "..."
                    }
                }
            }
        }
    }

    /**
     * The toolbar is updated only on request, while the multi-catalog title is refreshed on every
     * call and never carries the fallback datasheet name.
     */
    override fun onTitleChanged(updateToolbar: Boolean) {
        if (updateToolbar) {
            baseController.title = clickableTitle
        }
        multiCatalogOp {
            displayTitle(currentCatalogItem()?.let { titleOf(it, noDatasheetTitle = true) })
        }
    }

    /**
     * A no-op when the fragment is not hosted in a multi-catalog placement.
     */
    private fun multiCatalogOp(block: MultiCatalogController.() -> Unit) {
        multiCatalogController?.block()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Resolves the controller registered for this fragment's targetedController placement.
        controller = baseController.getController(targetedController) as CatalogController
        if (controller == null) {
            throw ClassCastException("${activity!!.localClassName} must implement CatalogController")
        }
        val catalogController = controller!! as CatalogControllerImpl
        // Maps a visualization placement to its multi-catalog counterpart, e.g.
        // CATALOG_DATASHEET_IN_VISUALIZATION to MULTI_CATALOG_DATASHEET_IN_VISUALIZATION; every
        // other placement yields null and no multi-catalog controller.
        val multiController =
            when (catalogController.instanceKey) {
                BaseController.ControllerPlacement.BOOKMARKS_IN_VISUALIZATION,
                BaseController.ControllerPlacement.CATALOG_IN_VISUALIZATION,
                BaseController.ControllerPlacement.COLLECTION_IN_VISUALIZATION,
                -> {
                    BaseController.ControllerPlacement.MULTI_CATALOG_IN_VISUALIZATION
                }
                BaseController.ControllerPlacement.CATALOG_DATASHEET_IN_VISUALIZATION -> {
                    BaseController.ControllerPlacement.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION
                }
                BaseController.ControllerPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION -> {
                    BaseController.ControllerPlacement.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION
                }
                else -> null
            }
        multiCatalogController =
            multiController?.let { catalogController.getActivity.getController(it) as MultiCatalogController }
        // The listener is attached before initControllerInternal runs below.
        controller!!.attachListener(this)

        arguments?.let {
            reloadOldState = it.getBoolean(RELOAD_STATE_KEY, false)
            // Restoring is kept only when the controller's stored hierarchy ends with this
            // fragment's start item; a different last item starts fresh. last() throws
            // NoSuchElementException on an empty hierarchy.
            if (reloadOldState) {
                val previousStartHierarchy = (controller!! as CatalogControllerImpl).data().navigation?.hierarchy?.last()
                if (previousStartHierarchy != null && previousStartHierarchy != baseCatalogItem) {
                    reloadOldState = false
                }
            }
            (controller!! as CatalogControllerImpl).initControllerInternal(
                R.id.fragment_catalog_container,
                openingMode,
                childFragmentManager,
            )
        } ?: run {
            // Without arguments nothing is restored and the controller is not initialized here.
            reloadOldState = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the background path saved by onSaveInstanceState.
        savedInstanceState?.let {
            mCatalogBackground = it.getString(CATALOG_BACKGROUND_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored before super so it lands in the same saved Bundle.
        outState.putString(CATALOG_BACKGROUND_KEY, mCatalogBackground)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Not attached to the container here; the fragment manager attaches the returned view.
        val root = inflater.inflate(R.layout.fragment_catalog, container, false)
        initViewContent(root, savedInstanceState)

        val args = arguments!!
        // Extra padding is added to the layout's own bottom padding, e.g. 16 px in the layout plus
        // 48 passed in gives 64.
        val catalogPadding = args.getInt(HOME_CATALOG_PADDING_KEY, 0)
        val catalogContainer = root.findViewById<View>(R.id.fragment_catalog_container)!!
        catalogContainer.setPadding(
            catalogContainer.paddingLeft,
            catalogContainer.paddingTop,
            catalogContainer.paddingRight,
            catalogContainer.paddingBottom + catalogPadding,
        )

        // In visualization the catalog takes the full width when the multi-catalog controller
        // reports it full screen above the configurator, otherwise a fixed dimension.
        if ((controller!! as CatalogControllerImpl).displayMode() == CatalogController.DisplayMode.VISUALIZATION) {
            val layoutParams = root.layoutParams
            layoutParams.width =
                if (multiCatalogController?.isFullScreenAboveConfigurator() == true) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    resources.getDimensionPixelOffset(R.dimen.visualization_catalog_width)
                }
        }

        withViewSafe {
            // The lighter background needs both the resource flag and a COLLECTION_FOR_REPLACEMENT
            // start item; any other case gets the darker one.
            val shouldUseDifferentBackground =
                resources.getBoolean(
                    R.bool.configurator_catalog_replacement_clear_background,
                ) &&
                    baseCatalogItem.kind == CatalogItem.Kind.COLLECTION_FOR_REPLACEMENT

            val background =
                if (shouldUseDifferentBackground) {
                    R.color.background
                } else {
                    R.color.background_darker
                }
            rootBackground.setBackgroundResource(background)

            // Back walks up the controller's navigation hierarchy; updateButtons supplies the icon
            // and label.
            button(BottomButtons.BACK).setOnClickListener { (controller!! as CatalogControllerImpl).data().navigation?.back() }
            // Shows the start items instantly, without animation, inside the child container.
            childFragmentOperation(false) { _, _ ->
                (controller!! as CatalogControllerImpl).data().navigation?.displayItems(baseCatalogItems, AnimationMode.INSTANT, false)
            }
        }
        return root
    }

    override fun onNavigationChanged(
        newItem: CatalogItem,
        direction: AnimationDirection?,
    ) {
        // Returns silently when the controller has been detached.
        val catalogController = controller as CatalogControllerImpl? ?: return
        catalogController.data().navigation?.let { hierarchy ->
            val company = newItem.catalog?.let { DataManager.getCompanyCache().getCompanyOf(it) }
            if (company != null && company.isDisplayCatalogBackground) {
                val category = newItem.category
                // A category photo is used only when the category id is other than -1 and the
                // photo is present; its cache path is kept for instance state.
                mCatalogBackground =
                    if (category != null && category.id() != -1L && category.photo().isPresent) {
                        DocumentFiles.cachePath(category.photo().get().asDocument())
                    } else {
                        null
                    }
                val catalogBackground = mCatalogBackground
                if (catalogBackground != null) {
                    // Background priority: category photo, then the company background when it has
                    // a URL, then the bundled drawable.
                    CatalogFragmentBackground.build(childFragmentManager, catalogBackground, direction)
                } else {
                    val companyBg = company.catalogBackground
                    if (companyBg.isPresent && companyBg.get().url() != null) {
                        CatalogFragmentBackground.build(
                            childFragmentManager,
                            DocumentFiles.cachePath(companyBg.get().asDocument()),
                            direction,
                        )
                    } else {
                        CatalogFragmentBackground.build(childFragmentManager, R.drawable.catalog_background, direction)
                    }
                }
            }
            // The search fields are those of the catalog now shown
            reloadSearch()
            // The search panel is open exactly when the new item is a search result and closed for
            // every other kind.
            setSearchDisplayed(newItem.kind == CatalogItem.Kind.SEARCH_RESULTS)

            // In landscape the home button opens the drawer only in fullscreen mode at the root
            // and off a datasheet; e.g. fullscreen at the root on a DIRECT_CHILDREN item gives
            // DRAWER, anything deeper gives BACK.
            if (baseController.isLandscape) {
                baseController.setHomeBehavior(
                    if (
                        catalogController.displayMode() == CatalogController.DisplayMode.FULLSCREEN &&
                        hierarchy.isRootDisplayed &&
                        newItem.kind != CatalogItem.Kind.DATASHEET
                    ) {
                        HomeBehavior.DRAWER
                    } else {
                        HomeBehavior.BACK
                    },
                )
            }
        }
    }

    override fun onDetach() {
        // Unregisters first so no callback reaches the fragment after the controller reference is
        // dropped.
        controller!!.detachListener(this)
        controller = null
        multiCatalogController = null
        super.onDetach()
    }

    /**
     * Supplies the generic search view with fields from the catalog currently shown, laid out on a
     * grid with landscape-dependent spans.
     */
    inner class FurnitureSearchView(
        root: View,
    ) : BaseNavigationController.SearchView<FurnitureField, SearchField>(root) {
        override fun hasSimpleSearch(): Boolean = true

        /** The search fields of the catalog shown; none while the list of catalogs is shown. */
        fun allFields(): FurnitureFields =
            currentCatalogItem()!!.catalog?.let {
                DataLayer
                    .instance
                    .furnitureCache()
                    .getFurnitureSearchFields(it)
            } ?: FurnitureFields(emptyList())

        /**
         * Each call re-reads the fields from the furniture cache, so results follow navigation
         * without any reset.
         */
        override fun hasAdvancedSearch(): Boolean = allFields().hasAdvancedSearch()

        override fun simpleItems(): List<FurnitureField> = allFields().simpleFields()

        override fun advancedItems(): List<FurnitureField> = allFields().advancedFields()

        /**
         * Fields span two columns in landscape and one in portrait.
         */
        override fun itemColumnSpan(
            field: FurnitureField,
            landscape: Boolean,
        ): Int = if (landscape) 2 else 1

        /**
         * Titles span two columns in landscape, and also in portrait for MINMAX fields; e.g. a
         * portrait MINMAX field takes one column while its title takes two.
         */
        override fun titleColumnSpan(
            field: FurnitureField,
            landscape: Boolean,
        ): Int = if (landscape || field.searchType == FieldSearchType.MINMAX) 2 else 1

        /**
         * Title and hint both come from the field's server search name, differing only by the
         * boolean passed to searchName.
         */
        override fun titleFromServer(
            context: Context,
            field: FurnitureField,
        ): String = field.productSheetField.searchName(true)

        override fun hintFromServer(
            context: Context,
            field: FurnitureField,
        ): String = field.productSheetField.searchName(false)

        /**
         * The name to show in the search form for a predefined search field
         */
        fun getPredefinedHint(field: FurnitureField): String {
            // The catalog is required first, so without a current catalog this throws even for a
            // field that has no predefined kind.
            val catalog =
                currentCatalogItem()?.catalog
                    ?: throw IllegalArgumentException("Could not generate hints : no catalog found")
            // A field with no predefined kind gets an empty label.
            if (!field.predefined.isPresent) {
                return ""
            }
            return when (field.predefined.get()) {
                SearchField.COLLECTION -> AppUtils.getString(this, R.string.collection)
                // Dimension labels come from the catalog, so each catalog names its own axes.
                SearchField.DIMENSION_X -> catalog.xDimensionName()
                SearchField.DIMENSION_Y -> catalog.yDimensionName()
                SearchField.DIMENSION_Z -> catalog.zDimensionName()
                SearchField.NAME -> AppUtils.getString(this, R.string.name)
                SearchField.PROVIDER -> AppUtils.getString(this, R.string.provider)
                SearchField.REFERENCE -> AppUtils.getString(this, R.string.reference)
                SearchField.SIMPLE_SEARCH -> AppUtils.getString(this, R.string.search)
                else -> throw IllegalArgumentException("Unknown search field : ${field.predefined.get()}")
            }
        }

        /**
         * Predefined fields use the same text for title and hint.
         */
        override fun titlePredefined(
            context: Context,
            field: FurnitureField,
        ): String = getPredefinedHint(field)

        override fun hintPredefined(
            context: Context,
            field: FurnitureField,
        ): String = getPredefinedHint(field)
    }

    /**
     * The search view wraps the same root, so both find their views within one inflated layout.
     */
    override fun createViewInternal(root: View): CatalogView = CatalogView(root, FurnitureSearchView(root))

    /**
     * Two known help keys open a showcase with a text chosen per key; the key itself is passed as
     * the showcase identifier.
     */
    override fun openHelp(key: Any): Boolean {
        val identifierStr =
            when (key) {
                "CATALOG_SCREEN_CATEGORY_ID" -> "CATALOG_SCREEN_CATEGORY_ID"
                "CATALOG_SCREEN_FURNITURES_ID" -> "CATALOG_SCREEN_FURNITURES_ID"
                else -> null
            }

        identifierStr?.let {
            ShowCase.display(
                activity!!,
                Optional.absent(),
                R.layout.showcase_catalog_common,
                if ("CATALOG_SCREEN_CATEGORY_ID" == it) R.string.sentence_help_catalog else R.string.sentence_help_category,
                it,
            )
            return true
        }
        // For any other key the base help runs and this method reports false.
        super.openHelp(key)
        return false
    }

    /**
     * Does nothing unless the search panel is open. A true result from saveViewInFields triggers a
     * refresh of category children; the search is then submitted with the controller's shared
     * state and the panel closes.
     */
    private fun applyCurrentSearch() {
        withViewSafe {
            if (search.isOpen) {
                if (search.saveViewInFields()) {
                    baseController.refreshContent(Refreshable.CATEGORY_CHILDREN)
                }
                Controller
                    .products()
                    .onFurnitureSearchClicked((controller!! as CatalogControllerImpl).data().searchState)
                setSearchDisplayed(false)
            }
        }
    }

    /**
     * While the panel is open the controller's SEARCH button state is forced to false; closing
     * lifts the force so the controller's own state applies again.
     */
    fun setSearchDisplayed(displayed: Boolean) {
        withViewSafe {
            search.setDisplayed(displayed, AnimationMode.ANIMATE)
            if (displayed) {
                (controller!! as CatalogControllerImpl).forceButtonState(CatalogController.CatalogButtons.SEARCH, false)
            } else {
                (controller!! as CatalogControllerImpl).cancelForcedButtonState(CatalogController.CatalogButtons.SEARCH)
            }
        }
        // Runs even without a view, hiding the keyboard on every open or close; activity!! throws
        // when the fragment is not attached.
        ViewUtils.hideKeyboard(activity!!.currentFocus)
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, onAttach, onCreateView and the saved instance state.
         */
        private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"
        private const val RELOAD_STATE_KEY = "RELOAD_STATE_KEY"
        private const val HOME_CATALOG_PADDING_KEY = "HOME_CATALOG_PADDING_KEY"

        private const val CATALOG_BACKGROUND_KEY = "CATALOG_BACKGROUND_KEY"

        /**
         * Drawer placements open the fragment in DRAWER mode, all others in NORMAL; the single
         * start item is wrapped in an ArrayList because the fragment reads its starting items as a
         * serializable list.
         */
        fun newInstance(
            catalogPadding: Int,
            targetController: BaseController.ControllerPlacement,
            reloadState: Boolean,
            itemsToDisplay: CatalogItem,
        ): CatalogFragment {
            val fragment = CatalogFragment()
            val bundle = Bundle()
            val openingMode =
                if (targetController.isInDrawer) {
                    BaseFragment.FragmentOpeningMode.DRAWER
                } else {
                    BaseFragment.FragmentOpeningMode.NORMAL
                }
            BaseFragment.putArguments(bundle, openingMode, targetController)
            bundle.putBoolean(RELOAD_STATE_KEY, reloadState)
            bundle.putInt(HOME_CATALOG_PADDING_KEY, catalogPadding)
            val list = ArrayList<CatalogItem>()
            list.add(itemsToDisplay)
            bundle.putSerializable(CATALOG_ITEM_KEY, list)
            fragment.arguments = bundle
            return fragment
        }
    }
}
