/*
 * A fragment that shows the datasheet of one piece of furniture as a vertical list of section
 * rows, plus an optional full-screen photo album shown as a child fragment. onAttach reads a
 * serialized CatalogItem from a nested argument bundle, resolves the catalog controller and its
 * datasheet controller, registers itself as their listener and passes them the furniture id. When
 * the datasheet data is loaded, onDatasheetReady builds the row list, loads the top photo and
 * plays the entrance animation. The adapter then calls bind for each row type. mCurrentPopUp
 * records whether the album is open, is saved across recreation, and gates openAlbum, closeAlbum
 * and back handling.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.google.common.base.Optional
import com.google.common.collect.Lists
import app.activities.base.BaseActivity
import app.catalog.controller.CatalogControllerImpl
import app.catalog.controller.DatasheetControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter
import app.datasheet.view.DatasheetFragmentView
import com.talrerel.osmose.android.adapters.SimplePhotoAdapterRecycler
import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetAlbumListener
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetBaseListener
import app.ui.flow.DatasheetController
import com.talrerel.osmose.android.maga.R
import app.preferences.CustomAppPreferences
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.ui.util.AnimationMode
import app.ui.util.TalrerelAnimator
import app.ui.util.ResourceUtils
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import app.list.RecyclerBuilder
import app.ui.widgets.ButtonsUtils
import app.ui.widgets.ShowCase
import app.ui.widgets.TintedView
import app.analytics.Analytics
import app.analytics.Analytics2
import app.analytics.ConfiguratorSettings as ControllerApp
import app.cache.ControllerUtils
import app.database.DataManager
import app.download.DocumentFiles
import app.util.PhotoStyle
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import app.datalayer.AppSession
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.FurnitureActionFunction
import java.io.File
import java.io.IOException
import kotlin.math.ceil

/**
 * Implements the datasheet listener interfaces so the datasheet controller can call back into it
 * (data ready, open or close the album), and implements the adapter provider so
 * FurnitureDescriptionAdapter delegates the binding of every row to bind.
 */
class DatasheetFragment : BaseFragment<DatasheetFragmentView>(),
        DatasheetBaseListener,
        DatasheetAlbumListener,
        FurnitureDescriptionAdapter.FurnitureDescAdapterProvider {
    /**
     * Read in onAttach from the inner bundle that newInstance stores under
     * DATASHEET_INNER_BUNDLE_KEY. onDatasheetReady later writes the loaded configuration back into
     * its configurationPair.
     */
    private lateinit var catalogItem: CatalogItem
    /**
     * Obtained from the catalog controller in onAttach and cleared in onDetach. Almost every use
     * casts it to DatasheetControllerImpl to reach its data, so it must come from that
     * implementation.
     */
    private var controller: DatasheetController? = null
    /**
     * Resolved from baseController using the fragment's targeted placement. It is captured by the
     * detail buttons' actions and cleared in onDetach.
     */
    private var catalogController: CatalogController? = null
    /**
     * Created in onCreate, before onCreateView hands it to the main recycler. It produces the
     * content, header and footer items and calls back into bind.
     */
    private lateinit var adapter: FurnitureDescriptionAdapter
    /**
     * Built lazily the first time the ALBUM row is bound. The isInitialized check keeps later
     * rebinds from creating a second adapter and a second recycler builder.
     */
    private lateinit var albumAdapter: SimplePhotoAdapterRecycler

    /**
     * HIDDEN or ALBUM. openAlbum acts only from HIDDEN, while closeAlbum and onBackPressed act
     * only from ALBUM, so the album child fragment is added and removed at most once per
     * transition.
     */
    private var mCurrentPopUp: PopUpState? = PopUpState.HIDDEN

    /**
     * Every field that the other callbacks rely on is set here, so this must run before onCreate,
     * onStart or any controller callback touches controller or catalogItem.
     */
    public override fun onAttach(context: Context) {
        super.onAttach(context)

        val args = arguments
        if (args != null) {
            // A missing inner bundle throws a NullPointerException here. newInstance is the code
            // path that always writes the bundle.
            val argsBundle = args.getBundle(DATASHEET_INNER_BUNDLE_KEY)!!
            catalogItem = argsBundle.getSerializable(DATASHEET_CATALOG_ITEM_KEY) as CatalogItem
        }

        // baseController and targetedController are inherited from BaseFragment. The placement
        // picks which catalog controller this fragment serves.
        catalogController = baseController.getController(targetedController) as CatalogController
        controller = catalogController!!.datasheetController()
        val datasheetController = controller as DatasheetControllerImpl
        // The opening mode is decided once per controller instance. A reattaching fragment (for
        // example after recreation) therefore keeps the mode chosen first. A placement with
        // isInDrawer true gives DRAWER, and any other placement gives NORMAL, the same rule
        // newInstance uses.
        if (!datasheetController.openingModeSet) {
            datasheetController.setOpeningMode(if (datasheetController.instanceKey.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER else BaseFragment.FragmentOpeningMode.NORMAL)
            datasheetController.openingModeSet = true
        }

        // Registers for callbacks such as onDatasheetReady, openAlbum and closeAlbum. onDetach
        // removes this registration again.
        controller!!.attachListener(this)

        // Throws if the catalog item has no configuration pair or no furniture id. The parametric
        // information is passed as null when the catalog controller holds none.
        val furnitureId = catalogItem.configurationPair?.furnitureId!!
        val parametricInformation = catalogController!!.parametricInformation().orNull()
        (controller as DatasheetControllerImpl).setFurnitureId(furnitureId, parametricInformation)
    }

    /**
     * Restores the album state saved by onSaveInstanceState, so a recreated fragment knows whether
     * an album child fragment is already showing.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // Reads back the value written under the same key in onSaveInstanceState. Without a
            // saved state, the field keeps its HIDDEN default.
            mCurrentPopUp =
                    savedInstanceState.getSerializable("FurnitureDescriptionFragmentPopUpState") as PopUpState
            if (mCurrentPopUp == null) {
                mCurrentPopUp = PopUpState.HIDDEN
            }
        }

        // Both constructor arguments are this fragment. The fragment acts as the adapter's
        // provider, whose bind method fills each row.
        adapter = FurnitureDescriptionAdapter(this, this)
    }

    /**
     * Inflates fragment_description and wires the main recycler to the adapter created in
     * onCreate.
     */
    public override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflateView(inflater, container, savedInstanceState, R.layout.fragment_description)

        // Inside withViewSafe, recycler, topPhoto and backgroundPhoto resolve against the block's
        // receiver rather than the fragment, which is why the fragment itself is named explicitly
        // as this@DatasheetFragment.
        withViewSafe {
            val recycler = recycler
            addRecyclerBuilder(RecyclerBuilder.createCachingListFor(recycler, adapter, 1))
            // ScrollListener receives the fragment itself so that it can report scroll changes
            // back to it.
            this.recycler.addOnScrollListener(ScrollListener(this@DatasheetFragment))

            // Called once with 0 so scroll-dependent state starts from the top position before any
            // scroll event arrives.
            scrollChanged(0)
        }
        return root
    }

    /**
     * Undoes both registrations from onAttach and drops the controller references, so the
     * controllers stop calling into a detached fragment. This happens before super.onDetach.
     */
    public override fun onDetach() {
        catalogController!!.detachListener(this)
        catalogController = null

        (controller as DatasheetControllerImpl).detachListener(this)
        controller = null

        super.onDetach()
    }

    /**
     * Persists mCurrentPopUp under the key that onCreate reads back.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("FurnitureDescriptionFragmentPopUpState", mCurrentPopUp)
    }

    /**
     * When the data was already loaded before this start (for example when the fragment comes back
     * into view), the list is rebuilt now instead of waiting for a controller callback.
     */
    public override fun onStart() {
        super.onStart()
        if ((controller as DatasheetControllerImpl).data.isLoaded()) {
            onDatasheetReady()
        }
    }

    /**
     * Closes the product analytics event opened in onDatasheetReady. It is guarded by the same
     * isLoaded check, so an end is only sent for data that could have started an event.
     */
    public override fun onStop() {
        if ((controller as DatasheetControllerImpl).data.isLoaded()) {
            Analytics.endProductEvent(Analytics2.EventLabels.DATASHEET, (controller as DatasheetControllerImpl).data.configuration!!.furniture())
        }
        super.onStop()
    }

    /**
     * Asks baseController for help under DATASHEET_FU_DUST_ID only when the preference check
     * returns true for that id. openHelp handles that same id by showing the showcase.
     */
    override fun displayAutomaticHelp() {
        val context = requireContext()
        if (CustomAppPreferences.isScreenHidden(
                context,
                DATASHEET_FU_DUST_ID
            )
        ) {
            baseController.requestHelp(DATASHEET_FU_DUST_ID)
        }
    }

    /**
     * Removes the album child fragment added by openAlbum, looking it up by the same tag. Any
     * state other than ALBUM is ignored.
     */
    override fun closeAlbum() {
        if (mCurrentPopUp != null) {
            when (mCurrentPopUp) {
                PopUpState.ALBUM -> {
                    withViewSafe {
                        val album =
                                childFragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag")
                        if (album != null) {
                            // The fragment is removed only if one with the tag exists. The state
                            // below returns to HIDDEN either way, so a later openAlbum can run
                            // again.
                            childFragmentManager.beginTransaction()
                                    .setCustomAnimations(
                                            android.R.anim.fade_in,
                                            android.R.anim.fade_out
                                    )
                                    .remove(album)
                                    .commit()
                        }
                    }
                    mCurrentPopUp = PopUpState.HIDDEN
                }

                else -> { // Noop
                }
            }
        }
    }

    /**
     * Consumes back presses only while the album is open. Instead of calling closeAlbum directly,
     * it asks the controller to dispatch the close. Returning false in every other state lets the
     * caller handle back normally.
     */
    override fun onBackPressed(): Boolean {
        if (mCurrentPopUp != null) {
            when (mCurrentPopUp) {
                PopUpState.ALBUM -> {
                    (controller as DatasheetControllerImpl).dispatchCloseAlbum()
                    return true
                }

                else -> {
                    // Noop
                }
            }
        }
        return false
    }

    /**
     * Builds the whole screen from the loaded controller data. It can run more than once, from the
     * controller callback and from onStart, so it replaces the adapter items each time.
     */
    override fun onDatasheetReady() {
        withViewSafe {
            @Suppress("NAME_SHADOWING")
            val item = catalogItem.configurationPair
            // Copies the loaded configuration into the catalog item's pair before the title
            // refresh, so the title is computed from the loaded configuration. A null
            // configuration or pair throws.
            item!!.configuration = (controller as DatasheetControllerImpl).data.configuration!!

            (catalogController as CatalogControllerImpl).notifyTitleChanged()

            // Opens the analytics event that onStop closes, keyed on the same furniture.
            Analytics.startProductEvent(Analytics2.EventLabels.DATASHEET, (controller as DatasheetControllerImpl).data.configuration!!.furniture())
            triggerAutomaticHelp()

            // List
            val items = Lists.newArrayListWithCapacity<FurnitureDescriptionAdapter.FurnitureDescItem>((controller as DatasheetControllerImpl).data.views.size)

            val views = (controller as DatasheetControllerImpl).data.views
            // One content item per entry of the controller's view list, in that list's order, so
            // the controller decides which sections appear and in what order.
            for (v in views) {
                items.add(adapter.contentItem(v))
            }

            // The header and footer are added only when there is content, so an empty view list
            // leaves the adapter with no items at all.
            if (items.isNotEmpty()) {
                // With a top photo, the first row is offset by a fixed dimension. Without one, the
                // offset is the action bar height plus a spacer, so the first row is not hidden
                // under the bar. For example, a 56 px bar plus an 8 px spacer gives 64 px.
                val topMargin = ((controller as DatasheetControllerImpl).data.hasTopPhoto().let { hasTopPhoto ->
                    if (hasTopPhoto) resources.getDimensionPixelOffset(R.dimen.furniture_description_top_margin)
                    else baseController.actionBarHeight + resources.getDimensionPixelOffset(R.dimen.furniture_description_items_spacer)
                })
                // The header and footer are appended after the content items. Their final
                // placement is left to the adapter.
                items.add(adapter.header(topMargin))
                items.add(adapter.footer(resources.getDimensionPixelOffset(R.dimen.furniture_description_bottom_margin)))
            }
            adapter.setItems(items)

            // Image
            if ((controller as DatasheetControllerImpl).data.hasTopPhoto()) {
                topPhoto.visibility = View.VISIBLE
                topPhoto.set(Glide.with(this@DatasheetFragment).load((controller as DatasheetControllerImpl).data.configuration!!.furniture().mainPhoto().get() as String).apply(
                    glideOptions).thumbnail(0.1f))
            } else {
                topPhoto.visibility = View.GONE
            }
            // The background photo is hidden whether or not a top photo exists.
            backgroundPhoto.visibility = View.GONE

            // Translate animations
            if (recycler.visibility != View.VISIBLE) {
                // The default delays are 200 ms for the list and 400 ms for the photo. When the
                // catalog navigation shows its root, both shift by 100 ms, to 300 and 500. The
                // photo always follows the list by 200 ms.
                var recyclerAnimStart = 200L
                var imageAnimStart = 400L
                if (((catalogController as CatalogControllerImpl).data().navigation!!.isRootDisplayed)) {
                    recyclerAnimStart = 300L
                    imageAnimStart = 500L
                }

                // These INSTANT steps first put both views at their start state (list moved toward
                // the bottom, photo faded out), so the delayed animations below start from there
                // instead of from the current layout.
                TalrerelAnimator.forView(recycler, TransitionType.TO_THE_BOTTOM).setMode(
                    AnimationMode.INSTANT
                ).start()
                TalrerelAnimator.forView(topPhoto, TransitionType.ALPHA_OUT).setMode(
                    AnimationMode.INSTANT
                ).start()

                // The list slides in over 450 ms after its delay, with a mild overshoot (tension
                // 0.5).
                TalrerelAnimator.forView(
                    recycler,
                    TransitionType.FROM_SIDE_VERTICAL
                ).setDelay(recyclerAnimStart)
                    .setInterpolator(OvershootInterpolator(0.5f))
                    .setDuration(450)
                    .start()
                TalrerelAnimator.forView(
                    topPhoto,
                    TransitionType.ALPHA_IN
                ).setDelay(imageAnimStart)
                    .setDuration(450)
                    .start()
            }
        }
    }

    /**
     * Shows the album as a child fragment over the description container, starting at
     * initialPosition. It acts only from HIDDEN, so repeated requests while the album is open are
     * ignored.
     */
    override fun openAlbum(initialPosition: Int) {
        if (mCurrentPopUp != null) {
            when (mCurrentPopUp) {
                PopUpState.HIDDEN -> {
                    withViewSafe {
                        // This local shadows the controller field. It is the placement, not the
                        // controller, and it lets the album fragment resolve the same controller
                        // this fragment uses.
                        val controller = targetedController
                        childFragmentManager.beginTransaction()
                                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                .replace(
                                        R.id.fragment_description_container,
                                        FurnitureAlbumFragment.newInstance(controller, initialPosition),
                                        "FurnitureAlbumFragmentTag"
                                )
                                .commit()
                    }
                    // Set to ALBUM after the transaction is queued. closeAlbum and onBackPressed
                    // depend on this state to undo it.
                    mCurrentPopUp = PopUpState.ALBUM
                }

                else -> { // Do Nothing
                }
            }
        }
    }

    /**
     * Fills one reused row holder according to its section type. The holder is cast to the view
     * class that matches the type, and any section type without a branch here throws
     * IllegalArgumentException.
     */
    override fun bind(holder: FlexibleViewHolder, viewType: FurnitureDescriptionAdapter.FurnitureDescViews) {
        withViewSafe {
            when (viewType.type) {
                FurnitureDescTabs.ALBUM -> {
                    // The album adapter, its image style and its horizontal grid are set up only
                    // on the first ALBUM bind. Later binds only replace the photo items.
                    if (!::albumAdapter.isInitialized) {
                        albumAdapter = SimplePhotoAdapterRecycler(this@DatasheetFragment, 0.0f)
                        // The style object is assigned to the adapter first and then mutated in
                        // place, so the settings below are the ones the adapter sees.
                        val imageStyle = ViewUtils.TintedViewConfig()
                        albumAdapter.imageStyle = imageStyle
                        imageStyle.viewStyle = TintedView.TintStyle.OPAQUE
                        imageStyle.shapeStyle = TintedView.CornerShape.ROUNDED
                        imageStyle.backgroundColor = AppCompatResources.getColorStateList(
                            albumAdapter.attachedContext,
                            R.color.grey_0
                        )
                        imageStyle.tintEnabled = false
                        imageStyle.strokeEnabled = true
                        imageStyle.strokeColor = AppCompatResources.getColorStateList(
                            albumAdapter.attachedContext,
                            R.color.list_divider_light
                        )
                        // Converts 1 dp to pixels and truncates. For example, a density of 2.0
                        // gives 2 px, and 1.5 gives 1 px.
                        imageStyle.strokeWidth = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            1f,
                            albumAdapter.attachedContext.resources.displayMetrics
                        ).toInt()
                        albumAdapter.notifyDataSetChanged()
                        albumAdapter.isHorizontal = true
                        albumAdapter.itemSize = resources.getDimensionPixelOffset(R.dimen.furniture_description_image_height)
                        albumAdapter.scaleType = PhotoStyle.CENTER_CROP
                        albumAdapter.quality = Bitmap.Config.ARGB_8888

                        albumAdapter.isTouchFeedback = false
                        albumAdapter.listeners.add(AlbumClickListener(this@DatasheetFragment))

                        // The grid is attached to the recycler view inside the album row holder
                        // and scrolls horizontally. The holder must be an AlbumView.
                        val recyclerBuilder = RecyclerBuilder.createGridFor(
                            (holder as FurnitureDescriptionAdapter.AlbumView).recyclerView,
                            albumAdapter, RecyclerView.HORIZONTAL
                        )
                        recyclerBuilder.addPaddingDecoration(resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding))
                        addRecyclerBuilder(recyclerBuilder)
                    }

                    // Rebuilt on every bind from the furniture's album photos, each item carrying
                    // its index in that list.
                    val list = ArrayList<SimplePhotoAdapterRecycler.PhotoItem>()
                    for ((i, photo) in (controller as DatasheetControllerImpl).data.configuration!!.furniture()
                            .albumPhotos().withIndex()) {
                        list.add(albumAdapter.contentItem(i, photo))
                    }
                    albumAdapter.setItems(list)
                }

                FurnitureDescTabs.DETAILS -> {
                    val detailsView = holder as FurnitureDescriptionAdapter.DetailsView
                    // A non-null copy of the catalog controller, captured by every button action
                    // created below.
                    val catalogControllerCopy = catalogController!!

                    val configuration =
                            (controller as DatasheetControllerImpl).data.configuration!!
                    val furniture = configuration.furniture()

                    detailsView.nameView.text = furniture.name()

                    // When there is no total price, the price label, the price and the ecotax are
                    // all hidden, and the ecotax is not even queried.
                    val price = configuration.prices().totalAsString()
                    val ecotax = if (price != null) configuration.prices()
                        .totalEcotaxAsString() else null

                    val showPric = if (price != null) View.VISIBLE else View.GONE
                    val showEcotax =
                        if (ecotax != null) View.VISIBLE else View.GONE

                    detailsView.indicativePriceView.visibility = showPric
                    detailsView.priceView.visibility = showPric
                    detailsView.priceView.text = price
                    detailsView.ecotaxView.visibility = showEcotax
                    detailsView.ecotaxView.text = ecotax

                    // The two resource flags let a build turn off bookmarks or hide the cart
                    // button. The cart button also needs the furniture to allow it and the session
                    // cart to be enabled.
                    val showBookmark =
                        context.resources.getBoolean(R.bool.enable_bookmarks)
                    val showAddToCart = !resources.getBoolean(R.bool.hide_datasheet_cart_button) &&
                            furniture.canBeAddedToCart && AppSession.cart().isEnabled()

                    // Counts up to four possible buttons: bookmark, cart, 3D view (counted
                    // whenever the furniture is displayable) and website.
                    val buttonCount =
                        (if (showBookmark) 1 else 0) + (if (showAddToCart) 1 else 0) + (if (furniture.isDisplayable) 1 else 0) + (if (furniture.hasUrl()) 1 else 0)

                    // Up to 3 buttons use 3 columns. More than 3 use 4 columns on a tablet or in
                    // landscape, and 2 otherwise. For example, 4 buttons on a phone in portrait
                    // give 2 columns, which fill both button rows.
                    val numberOfColumns =
                        if (buttonCount > BUTTON_MAX_PER_LINE) (if (isTablet || isLandscape) BUTTON_MAX_PER_LINE_LARGE else 2) else BUTTON_MAX_PER_LINE

                    // Holders are reused, so both button rows are emptied before the buttons are
                    // added again.
                    detailsView.buttonsContainer1.removeAllViews()
                    detailsView.buttonsContainer2.removeAllViews()

                    detailsView.buttonsContainer1.weightSum = numberOfColumns.toFloat()
                    // The second row is shown only when the buttons do not fit in one row of
                    // numberOfColumns.
                    if (buttonCount <= numberOfColumns) {
                        detailsView.buttonsContainer2.visibility = View.GONE
                    } else {
                        detailsView.buttonsContainer2.visibility = View.VISIBLE
                        detailsView.buttonsContainer2.weightSum = numberOfColumns.toFloat()
                    }
                    val layoutInflater = LayoutInflater.from(context)
                    // Pre-incremented before each use, so buttons receive 1-based positions in the
                    // order bookmark, 3D, cart, website. getContainer uses this position and the
                    // column count to choose the row that gets the button.
                    var childIndex = 0
                    if (showBookmark) {
                        val container = getContainer(detailsView, numberOfColumns, ++childIndex)
                        // Each action object is cast to a plain (View) -> Unit click handler for
                        // the generated button.
                        val bookmarkButton = ButtonsUtils.generateButton(
                            layoutInflater,
                            container,
                            AppUtils.getString(this, R.string.favorite),
                            R.drawable.ic_star_selector,
                            FurnitureActionFunction(
                                0,
                                catalogControllerCopy,
                                furniture
                            ) as (View) -> Unit,
                            true
                        )
                        // The bookmark state is read from DataManager at bind time. refreshContent
                        // rebinds this row when bookmarks change, so the star stays current.
                        bookmarkButton.bookmark!!.setBookmarked(DataManager.getInstance().isBookmarked(furniture.id()))
                        container.addView(bookmarkButton.view)
                    }

                    if (furniture.isDisplayable) {
                        // Only show the 3D button if displayable and not view in 3D.
                        if ((controller as DatasheetControllerImpl).instanceKey != BaseController.ControllerPlacement.DATASHEET_IN_VISUALIZATION &&
                            (controller as DatasheetControllerImpl).instanceKey != BaseController.ControllerPlacement.DATASHEET_REPLACEMENT_IN_VISUALIZATION
                        ) {
                            val catalog = furniture.catalog()
                            // The label depends on the catalog's resolved 3D mode: AR catalogs
                            // read see_at_home, and all others read display_in_3d.
                            val buttonLabel: String =
                                    AppUtils.getString(
                                        this,
                                        if (ControllerUtils.resolveCatalogMode(catalog) == Mode3d.AR)
                                            R.string.see_at_home
                                        else
                                            R.string.display_in_3d
                                    )
                            val container = getContainer(
                                detailsView,
                                numberOfColumns,
                                ++childIndex
                            )

                            val visualizeButton = ButtonsUtils.generateButton(
                                layoutInflater,
                                container,
                                buttonLabel,
                                R.drawable.ic_visualization,
                                FurnitureActionFunction(
                                    1,
                                    catalogControllerCopy,
                                    configuration
                                ) as (View) -> Unit
                            )
                            container.addView(visualizeButton.view)
                        }
                    }

                    if (showAddToCart) {
                        val container = getContainer(
                            detailsView,
                            numberOfColumns,
                            ++childIndex
                        )
                        val addToCartButton = ButtonsUtils.generateButton(
                            layoutInflater, container,
                            AppUtils.getString(
                                this,
                                R.string.add_to_cart
                            ),
                            R.drawable.ic_cart,
                            FurnitureActionFunction(
                                2,
                                catalogControllerCopy,
                                furniture
                            ) as (View) -> Unit
                        )
                        container.addView(addToCartButton.view)
                    }

                    if (furniture.hasUrl()) {
                        val container = getContainer(
                            detailsView,
                            numberOfColumns,
                            ++childIndex
                        )
                        val websiteButton = ButtonsUtils.generateButton(
                            layoutInflater,
                            container,
                            AppUtils.getString(
                                this,
                                R.string.see_on_website
                            ),
                            R.drawable.ic_website_product,
                            FurnitureActionFunction(
                                3,
                                catalogControllerCopy,
                                furniture
                            ) as (View) -> Unit
                        )
                        // Only the website button's icon gets the oval, neutral, themable tint.
                        ViewUtils.applyTintedStyles(
                            websiteButton.icon!!,
                            TintedView.TintStyle.THEMABLE_NEUTRAL,
                            TintedView.CornerShape.OVAL
                        )
                        container.addView(websiteButton.view)
                    }
                }

                // Lays out the technical detail rows in one container, or across two containers in
                // landscape. Each entry uses a holder taken from viewPool.
                FurnitureDescTabs.DETAILS_MORE -> {
                    val detailsMoreInfoView = holder as FurnitureDescriptionAdapter.DetailsMoreInfoView
                    val activity = activity!!
                    val moreInfoContainer = detailsMoreInfoView.moreInfoContainer
                    val moreInfoContainer2 = detailsMoreInfoView.moreInfoContainer2

                    // Children are handed back to viewPool from the last one down before the
                    // container is cleared, so the getHolder calls below can reuse them instead of
                    // inflating new views.
                    for (i in moreInfoContainer.childCount - 1 downTo 0) {
                        val child = moreInfoContainer.getChildAt(i)
                        viewPool.releaseView(child)
                    }
                    moreInfoContainer.removeAllViews()
                    for (i in moreInfoContainer2.childCount - 1 downTo 0) {
                        val child = moreInfoContainer2.getChildAt(i)
                        viewPool.releaseView(child)
                    }
                    moreInfoContainer2.removeAllViews()

                    val furnitureDesc =
                            (controller as DatasheetControllerImpl).data.configuration!!
                    val furniture = furnitureDesc.furniture()

                    // Load font.
                    var symbolFont: File? = null
                    // The symbol font is optional. With no font document, or when caching throws
                    // IOException, symbolFont stays null, and the symbols row and the dynamic
                    // field icons are given a null font.
                    try {
                        val catalog = furniture.catalog()
                        val document = catalog.symbolsFont().orNull()
                        symbolFont = if (document != null) {
                            DocumentFiles.cacheFile(
                                document,
                                true
                            ).orNull()
                        } else {
                            null
                        }
                    } catch (ignored: IOException) {
                    }

                    // Add content to list
                    val itemCount = furniture.detailsCount()
                    // Half the detail count, rounded up. For example, 7 details give 4, which is
                    // passed to getContainer with the orientation and the running row index.
                    val itemByRows = ceil(itemCount / 2.0).toInt()
                    // Incremented once per row that is actually added. The fixed order is
                    // reference, X, Z, Y, diameter, volume, weight, max load, symbols, size,
                    // colours, materials, parcel count, then the dynamic fields.
                    var rowIndex = 1
                    // The reference row is skipped when the reference string is empty.
                    if (furniture.reference().isNotEmpty()) {
                        val container = getContainer(
                            detailsMoreInfoView,
                            isLandscape,
                            itemByRows,
                            rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.reference
                                    )
                                )
                        val value = furniture.reference()
                        addDetailWithResIcon(
                            container,
                            label,
                            R.drawable.ic_reference,
                            value,
                            false
                        )
                    }

                    if (furniture.hasX()) {
                        val container = getContainer(
                            detailsMoreInfoView,
                            isLandscape,
                            itemByRows,
                            rowIndex++
                        )
                        // The dimension labels come from the catalog's own axis names, so the
                        // catalog data sets their wording.
                        val label = AppUtils.capitalize(furniture.catalog().xDimensionName())
                        val value = furniture.getXAsString(true)
                        addDetailWithResIcon(
                            container,
                            label,
                            R.drawable.ic_dimen_x,
                            value,
                            true
                        )
                    }

                    if (furniture.hasZ()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(furniture.catalog().zDimensionName())
                        val value = furniture.getZAsString(true)
                        addDetailWithResIcon(
                            container, label, R.drawable.ic_dimen_z,
                            value, true
                        )
                    }

                    if (furniture.hasY()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label = AppUtils.capitalize(furniture.catalog().yDimensionName())
                        val value = furniture.getYAsString(true)
                        addDetailWithResIcon(
                            container, label, R.drawable.ic_dimen_y,
                            value, true
                        )
                    }

                    if (furniture.hasDiameter()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.diameter
                                    )
                                )
                        val value = furniture.diameterAsString(true)
                        addDetailWithResIcon(
                            container,
                            label,
                            R.drawable.ic_diameter,
                            value,
                            true
                        )
                    }

                    if (furniture.hasVolume()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.volume
                                    )
                                )
                        val value = furniture.volumeAsString(true)
                        addDetailWithResIcon(
                            container, label, R.drawable.ic_volume,
                            value, true
                        )
                    }

                    if (furniture.hasWeight()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.weight
                                    )
                                )
                        val value = furniture.weightAsStringWithUnit()
                        addDetailWithResIcon(
                            container, label, R.drawable.ic_weight,
                            value, true
                        )
                    }

                    if (furniture.hasMaxLoad()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.max_load
                                    )
                                )
                        val value = furniture.maxLoadAsString(true)
                        addDetailWithResIcon(
                            container, label, R.drawable.ic_max_load,
                            value, true
                        )
                    }

                    if (furniture.hasSymbols()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.symbols
                                    )
                                )
                        // Symbols use the SYMBOLS holder type, and their text is drawn with the
                        // cached symbol font. An absent symbols value leaves the text null.
                        val symbols = furniture.symbols()
                        val detailsHolder =
                            viewPool
                                .getHolder(
                                    container,
                                    DatasheetFragmentView.MoreInfoViewPool.DetailsType.SYMBOLS
                                )
                        detailsHolder.label.text = label
                        detailsHolder.value.text = symbols.orNull()
                        detailsHolder.value.setFont(symbolFont)

                        container.addView(detailsHolder.itemView)
                    }

                    if (furniture.hasSize()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.size
                                    )
                                )
                        val size = furniture.size()
                        addDetailWithFont(container, label, size, false)
                    }

                    if (furniture.hasColors()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.colors
                                    )
                                )
                        val colors = furniture.colors()
                        addDetailWithFont(container, label, colors, false)
                    }

                    if (furniture.hasMaterials()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.materials
                                    )
                                )
                        val materials = furniture.materials()
                        addDetailWithFont(container, label, materials, false)
                    }

                    if (furniture.hasParcelCount()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label =
                                AppUtils.capitalize(
                                    AppUtils.getString(
                                        activity,
                                        R.string.parcel_count
                                    )
                                )
                        // The count is wrapped in an Optional so it matches the Optional values
                        // passed to addDetailWithFont for size, colours and materials.
                        val parcelCount =
                                Optional.of(furniture.parcelCount().toString())
                        addDetailWithFont(
                            container,
                            label,
                            parcelCount,
                            true
                        )
                    }

                    // Dynamic fields are sorted and then appended after all built-in rows.
                    furniture.dynamicFields().sort()
                    for (dynamicField in furniture.dynamicFields()) {
                        val container = getContainer(
                            detailsMoreInfoView, isLandscape,
                            itemByRows, rowIndex++
                        )
                        val label = dynamicField.name()
                        val rawCode = dynamicField.icon().orNull()
                        val value = dynamicField.valueAsString()
                        val isNumeric = dynamicField.isNumeric()


                        val detailsViewHolder =
                                viewPool
                                        .getHolder(
                                            container,
                                            DatasheetFragmentView.MoreInfoViewPool.DetailsType.TEXT_ICON
                                        )

                        // The icon is shown only when the field has an icon code, which is drawn
                        // with the symbol font. Otherwise the icon view is hidden, because reused
                        // holders may still carry an earlier icon.
                        if (rawCode != null) {
                            detailsViewHolder.icon.setFont(symbolFont)
                            detailsViewHolder.icon.text = rawCode
                            detailsViewHolder.icon.visibility = View.VISIBLE
                        } else {
                            detailsViewHolder.icon.visibility = View.GONE
                        }

                        detailsViewHolder.label.text = label
                        // Numeric fields use the font named by font_numeric, and all other fields
                        // use font_general.
                        detailsViewHolder.value.setFont(
                            if (isNumeric) AppUtils.getString(
                                this,
                                R.string.font_numeric
                            ) else AppUtils.getString(
                                this,
                                R.string.font_general
                            )
                        )
                        detailsViewHolder.value.text = value
                        container.addView(detailsViewHolder.itemView)
                    }
                    // The second container and the middle view are visible only in landscape. In
                    // portrait they are hidden.
                    if (isLandscape) {
                        detailsMoreInfoView.moreInfoContainer2.visibility = View.VISIBLE
                        detailsMoreInfoView.middleView.visibility = View.VISIBLE
                    } else {
                        detailsMoreInfoView.moreInfoContainer2.visibility = View.GONE
                        detailsMoreInfoView.middleView.visibility = View.GONE
                    }
                }

                // Divider rows have nothing to bind.
                FurnitureDescTabs.DIVIDER -> {}
                // Shows the optional collection heading and technical text, followed by the
                // furniture description. Each part is hidden when its data is absent.
                FurnitureDescTabs.FULL_DESC -> {
                    val fullDescView = holder as FurnitureDescriptionAdapter.FullDescView
                    val configFurniture =
                            (controller as DatasheetControllerImpl).data.configuration!!
                    val furniture = configFurniture.furniture()

                    // The collection part needs both collection data and the
                    // enable_datasheet_collection resource flag.
                    val hasCollection = configFurniture.hasCollection() &&
                            resources.getBoolean(R.bool.enable_datasheet_collection)
                    if (hasCollection) {
                        val collection = configFurniture.collection().get()!!
                        if (collection.name().isNotEmpty()) {
                            // Builds text of the form "<b>Label :</b> Name". For example, if the
                            // catalog's collection item is named "Range" and the collection "Oak",
                            // the result is "<b>Range :</b> Oak". The label falls back to the
                            // item's search name, and then to the collection string resource.
                            val sb = StringBuilder(40)
                            sb.append("<b>")
                            var collectionName = ""
                            if (furniture.catalog() != null) {
                                collectionName = furniture.catalog().searchConfiguration().collectionItem.name()
                                if (collectionName.isEmpty()) {
                                    collectionName = furniture.catalog().searchConfiguration().collectionItem.searchName(false)
                                }
                            }
                            if (collectionName.isEmpty()) {
                                sb.append(AppUtils.getString(this, R.string.collection))
                            } else {
                                sb.append(collectionName)
                            }
                            sb.append(" :</b> ")
                            sb.append(collection.name())
                            fullDescView.collectionNameView.text = sb.toString()
                            fullDescView.collectionNameView.visibility = View.VISIBLE
                        } else {
                            fullDescView.collectionNameView.visibility = View.GONE
                        }
                        // The technical information is shown only when present. Otherwise its view
                        // is hidden, so a reused holder does not show stale text.
                        if (collection.technicalInformation().isPresent) {
                            fullDescView.collectionDescriptionView.text =
                                collection.technicalInformation().get()
                            fullDescView.collectionDescriptionView.visibility = View.VISIBLE
                        } else {
                            fullDescView.collectionDescriptionView.visibility = View.GONE
                        }
                    } else {
                        fullDescView.collectionNameView.visibility = View.GONE
                        fullDescView.collectionDescriptionView.visibility = View.GONE
                    }

                    // The description view is hidden when the furniture has no description.
                    val desc = furniture.description()
                    if (desc.isPresent) {
                        fullDescView.descriptionView.text = furniture.description().get()
                        fullDescView.descriptionView.visibility = View.VISIBLE
                    } else {
                        fullDescView.descriptionView.visibility = View.GONE
                    }
                }

                else -> throw IllegalArgumentException("Unsupported view type : " + viewType.type)
            }
        }
    }

    /**
     * Wraps the inflated root in the fragment's view holder type.
     */
    public override fun createViewInternal(root: View): DatasheetFragmentView {
        return DatasheetFragmentView(root)
    }

    /**
     * Returns false. This fragment calls triggerAutomaticHelp itself from onDatasheetReady, once
     * the data is displayed.
     */
    override fun autostartHelp(): Boolean {
        return false
    }

    /**
     * Handles only this screen's help id, by showing the visualize showcase with the furniture
     * help sentence. It returns false for any other key so it can be handled elsewhere.
     */
    override fun openHelp(key: Any): Boolean {
        if (DATASHEET_FU_DUST_ID == key) {
            ShowCase.display(
                activity!!,
                Optional.absent(),
                R.layout.showcase_details_visualize,
                R.string.sentence_help_furniture,
                DATASHEET_FU_DUST_ID
            )
            return true
        }
        return false
    }

    /**
     * Reacts only when BOOKMARKS is among the refresh targets, and only once the data is loaded.
     * It then rebinds the DETAILS row so the bookmark button shows the new state.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        if (BaseActivity.shouldRefresh(ControllerApp.Refreshable.BOOKMARKS, pTargets = *refreshables)) {
            withViewSafe {
                if ((controller as DatasheetControllerImpl).data.isLoaded()) {
                    val views = (controller as DatasheetControllerImpl).data.views
                    for (v in views) {
                        if (v.type == FurnitureDescTabs.DETAILS) {
                            // Details holds the bookmark button, which needs updating.
                            var position: Int =
                                adapter.getGlobalPositionOf(adapter.contentItem(v))
                            if (position >= 0) {
                                recycler.adapter?.notifyItemChanged(position)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether the album child fragment is currently shown. It is stored in the saved state as a
     * Serializable.
     */
    enum class PopUpState {
        HIDDEN,
        ALBUM
    }

    companion object {
        /**
         * Used when choosing the detail button column count: 3 by default, and 4 when more than 3
         * buttons must fit on a tablet or in landscape.
         */
        private const val BUTTON_MAX_PER_LINE = 3
        private const val BUTTON_MAX_PER_LINE_LARGE = 4

        /**
         * Serves both as the preference key checked in displayAutomaticHelp and as the help key
         * matched in openHelp and passed to the showcase.
         */
        private const val DATASHEET_FU_DUST_ID: String = "FURNITURE_SCREEN_VISUALIZE_ID"

        /**
         * The catalog item is stored under this key inside the inner bundle, and the inner bundle
         * under DATASHEET_INNER_BUNDLE_KEY in the fragment arguments.
         */
        private const val DATASHEET_CATALOG_ITEM_KEY =
                "DATASHEET_CATALOG_ITEM_KEY"
        private const val DATASHEET_INNER_BUNDLE_KEY =
                "DATASHEET_INNER_BUNDLE_KEY"

        /**
         * Shared Glide options for the top photo: fit-centre scaling, a no-photo placeholder, and
         * a size multiplier from ResourceUtils.
         */
        private val glideOptions: RequestOptions =
                AppUtils.requestOptionsOf(PhotoStyle.FIT_CENTER)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .sizeMultiplier(ResourceUtils.lowHeapMultiplier)

        /**
         * Stores the opening mode and placement in the outer arguments through BaseFragment, and
         * the catalog item in the nested bundle that onAttach reads. The mode follows the same
         * drawer rule as onAttach.
         */
        fun newInstance(catalogItem: CatalogItem, targetedController: BaseController.ControllerPlacement): DatasheetFragment {
            val fragment = DatasheetFragment()
            val arguments = Bundle()
            val argumentsBundle = Bundle()
            BaseFragment.putArguments(
                arguments, if (targetedController.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER else BaseFragment.FragmentOpeningMode.NORMAL,
                targetedController
            )

            argumentsBundle.putSerializable(DATASHEET_CATALOG_ITEM_KEY, catalogItem)
            arguments.putBundle(DATASHEET_INNER_BUNDLE_KEY, argumentsBundle)

            fragment.arguments = arguments

            return fragment
        }
    }
}
