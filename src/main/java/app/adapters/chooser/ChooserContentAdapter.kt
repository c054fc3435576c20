/*
 * Fills a RecyclerView chooser list with header, empty-spacer, part and theme rows built through
 * contentItem and contentHeader. Each content row builds an ItemState on its first bind, holding
 * its price, loading step, removability and photo binder. It reuses that state on later binds and
 * rebuilds it when the base adapter marks its position as changed. Display flags and the
 * orientation pick the inflated layout, size the row in ViewHolder and steer alpha, delete button
 * and loading animation while binding. Clicks reach the registered listeners only when
 * interactive, and each listener is treated as a chooser controller that selects, reselects or
 * removes items through the configurator helper.
 */
package app.adapters.chooser

import app.list.HeaderFooterAdapter
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.interfaces.objects.OnPartChooserItemClickedListener
import app.catalog.controller.ChooserControllerImpl as PartChooserController
import app.ui.util.AnimationMode
import app.ui.util.TransitionAnimator
import app.ui.util.TransitionType
import app.list.BaseItem
import app.list.items.ContentItem
import app.list.items.GenericListItem
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem.PartChooserItemType
import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorHelper.ConfigurationType
import app.configurator.state.ConfiguratorStateManager.ItemLoadingStep
import app.analytics.ServiceLocator
import app.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.HashSet

/**
 * The fragment is kept only through a weak reference and used here for one boolean resource, the
 * configuration is passed to the progress lookup, and isHorizontal decides which axis each row
 * stretches on.
 */
class ChooserContentAdapter(fragment: Fragment, private val configuration: Configuration, private val isHorizontal: Boolean) : HeaderFooterAdapter<BaseItem<PartChooserItem, out FlexibleViewHolder>>() {
    /**
     * Read once at construction, so a later change to the resource has no effect on this adapter;
     * it is one of three conditions for showing a delete button.
     */
    private val isDeleteButtonEnabled: Boolean = fragment.resources.getBoolean(R.bool.enable_part_chooser_delete_button)
    /**
     * A set, so a listener added twice is still called once per click; both click handlers cast
     * every entry to the chooser controller, so any other implementation throws ClassCastException
     * there.
     */
    private val listeners = HashSet<OnPartChooserItemClickedListener>()
    private var alphaSelection = false
    private var alphaTitleSelection = false
    internal var circularPhotos = false
    private var miniContent = false
    internal var photoStyle = PhotoStyle.FIT_CENTER
    /**
     * Null keeps the mini layout's own size; a value is applied only to mini PART_ITEM rows, as
     * both width and height in pixels.
     */
    private var squareSize: Int? = null
    /**
     * False by default, so item clicks do nothing until setInteractive(true) is called.
     */
    private var interactive = false

    /**
     * Row for a HEADER item only; binding and layout lookup throw for any other type.
     */
    inner class ChooserHeader(item: PartChooserItem) : ContentItem<PartChooserItem, FlexibleViewHolder>(item) {
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder?>>, holder: FlexibleViewHolder, position: Int, payloads: List<Any>) {
            val viewHolder = holder as ViewHolder
            when ((content() as PartChooserItem).type()) {
                PartChooserItemType.HEADER -> {
                    viewHolder.title!!.text = (content() as PartChooserItem).text()
                }
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

        /**
         * Any exception while building the holder is printed and null is returned instead of being
         * thrown to the list.
         */
        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder?>>): FlexibleViewHolder? {
            try {
                return ViewHolder(view, (content() as PartChooserItem).type(), adapter, isHorizontal, miniContent)
            } catch (e1: Exception) {
                e1.printStackTrace()
                return null
            }
        }

        override fun getLayoutRes(): Int {
            return when ((content() as PartChooserItem).type()) {
                // miniContent is read when the layout is looked up, so changing it only affects
                // rows inflated afterwards.
                PartChooserItemType.HEADER -> if (miniContent) R.layout.item_part_chooser_header_light else R.layout.item_part_chooser_header
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

    }

    /**
     * Row for every item type; itemState caches derived values between binds of the same item and
     * is null until the first bind of a part or theme.
     */
    inner class ChooserItem : GenericListItem<PartChooserItem, FlexibleViewHolder, ChooserHeader> {
        var itemState: ItemState? = null

        /** The adapter that holds this item. */
        val adapter: ChooserContentAdapter
            get() = this@ChooserContentAdapter

        /**
         * Passes its flags straight to GenericListItem without any PartChooserItem content.
         */
        internal constructor(isHeader: Boolean, startSpan: Int, isEmpty: Boolean) : super(isHeader, startSpan, isEmpty)

        /**
         * The optional linked header becomes a nullable for the superclass.
         */
        constructor(item: PartChooserItem, header: Optional<ChooserHeader>) : super(item, header.orNull())

        /**
         * Requires itemState to be set, and loadingViewText to be set outside mini mode. In mini
         * mode the loading view only fades: DONE or ERROR fade it out, DOWNLOADING or
         * LOADING_IN_3D fade it in. Any other step, including null, throws.
         */
        fun updateLoadingState(viewHolder: ViewHolder) {
            val transition = when {
                miniContent -> when (itemState!!.loadingStep) {
                    ItemLoadingStep.DONE,
                    ItemLoadingStep.ERROR -> TransitionType.ALPHA_OUT
                    ItemLoadingStep.DOWNLOADING,
                    ItemLoadingStep.LOADING_IN_3D -> TransitionType.ALPHA_IN
                    else -> throw IllegalArgumentException("Unsuported loading step : " + itemState!!.loadingStep!!)
                }
                else -> when (itemState!!.loadingStep) {
                    ItemLoadingStep.DONE,
                    ItemLoadingStep.ERROR -> {
                        // The label keeps its current text while the view slides away, rewritten
                        // as a plain String, with null turned into an empty string.
                        val currentText = viewHolder.loadingViewText.text
                        viewHolder.loadingViewText.text = if (currentText == null) "" else currentText.toString()
                        TransitionType.TO_THE_TOP
                    }
                    ItemLoadingStep.DOWNLOADING -> {
                        // isDownloading is true only when the progress record reported
                        // loadingStarts above zero; otherwise this step also reads as loading.
                        viewHolder.loadingViewText.text = if (itemState!!.isDownloading) AppUtils.getString(attachedContext, R.string.downloading) else AppUtils.getString(attachedContext, R.string.loading)
                        TransitionType.FROM_SIDE_VERTICAL
                    }
                    ItemLoadingStep.LOADING_IN_3D -> {
                        viewHolder.loadingViewText.text = AppUtils.getString(attachedContext, R.string.loading)
                        TransitionType.FROM_SIDE_VERTICAL
                    }
                    else -> throw IllegalArgumentException("Unsuported loading step : " + itemState!!.loadingStep!!)
                }
            }
            // A hidden loading view is first moved out instantly so that it slides in from the side
            if (transition == TransitionType.FROM_SIDE_VERTICAL && viewHolder.loadingView.visibility == View.GONE) {
                val animator = TransitionAnimator.create(viewHolder.loadingView, TransitionType.TO_THE_TOP)
                animator.setMode(AnimationMode.INSTANT)
                animator.start()
            }
            // The chosen transition then runs in the animator's default mode, after any instant
            // reset above.
            TransitionAnimator.create(viewHolder.loadingView, transition).start()
        }

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: FlexibleViewHolder, position: Int, payloads: List<*>) {
            val viewHolder = holder as ViewHolder
            // remove returns true once per marked position. If position 4 is marked, its state is
            // cleared and rebuilt below, the mark is dropped, and later binds of 4 reuse the new
            // state.
            if (changedPositions.remove(position)) {
                itemState = null
            }
            when ((content() as PartChooserItem).type()) {
                // Spacer rows have no child views to fill.
                PartChooserItemType.EMPTY -> return
                PartChooserItemType.HEADER -> {
                    viewHolder.title!!.text = (content() as PartChooserItem).text()
                    return
                }
                PartChooserItemType.THEME_ITEM -> {
                    val themeItem = content() as PartChooserItem
                    val theme = themeItem.theme()
                    // State is built only when the item carries a theme and no state is cached;
                    // the lines after it need the state, so a THEME_ITEM must carry a theme.
                    if (theme != null && itemState == null) {
                        itemState = ItemState()
                        itemState!!.priceText = theme.priceAsStringForList()
                        val resultInfo = ServiceLocator.get<AppComponent>().stateManager.findItemProgress(configuration, themeItem)
                        // No progress record for this item in the configuration means nothing is
                        // loading, so it counts as DONE.
                        itemState!!.loadingStep = if (resultInfo.isPresent) resultInfo.get().currentStep else ItemLoadingStep.DONE
                        itemState!!.isDownloading = resultInfo.isPresent && resultInfo.get().loadingStarts > 0L
                        val photoInfo = themeItem.photo()
                        // The binder keeps this row and its photo info, and it is invoked on every
                        // bind with whichever photo view the holder currently has.
                        itemState!!.photoBinder = StylePhotoLoader(this, photoInfo)
                    }
                    val state = itemState!!
                    val theme1 = (content() as PartChooserItem).theme()
                    viewHolder.title?.text = theme1.name()
                    // Mini holders never look up subtitle or price, so touching them here would
                    // fail; mini rows show the title and photo only.
                    if (!miniContent) {
                        val subtitle = theme1.subtitle()
                        val subtitleView = viewHolder.subtitle!!
                        if (subtitle.isPresent) {
                            subtitleView.visibility = View.VISIBLE
                            subtitleView.text = subtitle.get()
                        } else {
                            subtitleView.visibility = View.GONE
                        }
                        if (state.priceText != null) {
                            viewHolder.price.visibility = View.VISIBLE
                            viewHolder.price.text = state.priceText
                        } else {
                            viewHolder.price.visibility = View.GONE
                        }
                    }
                    state.photoBinder!!.invoke(viewHolder.photo)
                    updateLoadingState(viewHolder)
                    return
                }
                PartChooserItemType.PART_ITEM -> {
                    val part = content() as PartChooserItem
                    val basePart = part.part()
                    // Same lazy build as for themes, but the price is computed only outside mini
                    // mode, so mini rows keep a null price.
                    if (basePart != null && itemState == null) {
                        val newState = ItemState()
                        if (!miniContent) {
                            newState.priceText = basePart.priceAsStringForList()
                        }
                        val resultInfo = ServiceLocator.get<AppComponent>().stateManager.findItemProgress(configuration, part)
                        newState.loadingStep = if (resultInfo.isPresent) resultInfo.get().currentStep else ItemLoadingStep.DONE
                        newState.isDownloading = resultInfo.isPresent && resultInfo.get().loadingStarts > 0L
                        val photoInfo = part.photo()
                        newState.photoBinder = ItemPhotoLoader(photoInfo, this, basePart, part)
                        // Cached here and checked on every bind together with selection and the
                        // resource flag to decide whether the delete button shows.
                        newState.isRemovable = basePart.isRemovable(true)
                        itemState = newState
                    }
                    val state = itemState!!
                    val part1 = (content() as PartChooserItem).part()
                    viewHolder.title?.text = part1.name()
                    if (!miniContent) {
                        val desc = part1.subtitle()
                        val subtitleView = viewHolder.subtitle!!
                        if (desc.isPresent) {
                            subtitleView.visibility = View.VISIBLE
                            subtitleView.text = desc.get()
                        } else {
                            subtitleView.visibility = View.GONE
                        }
                        if (state.priceText != null) {
                            viewHolder.price.visibility = View.VISIBLE
                            viewHolder.price.text = state.priceText
                        } else {
                            viewHolder.price.visibility = View.GONE
                        }
                    } else if (squareSize != null) {
                        viewHolder.itemView.layoutParams.width = squareSize!!
                        viewHolder.itemView.layoutParams.height = squareSize!!
                    }

                    state.photoBinder!!.invoke(viewHolder.photo)

                    // Selection is read from the base adapter's selected positions at bind time,
                    // so a selection change shows only after the row is rebound.
                    val isSelected = selectedPositions.contains(position)
                    if (alphaSelection || alphaTitleSelection) {
                        // With alphaSelection on, an unselected row's photo is drawn at 0.3 and a
                        // selected one at 1.0; the alpha is written only while one of the two
                        // flags is on.
                        val alpha = if (isSelected) 1.0f else 0.3f
                        if (alphaTitleSelection) {
                            viewHolder.title?.alpha = alpha
                            viewHolder.subtitle?.alpha = alpha
                        }
                        if (alphaSelection) {
                            viewHolder.photo.alpha = alpha
                        }
                    }

                    val deleteButton = viewHolder.deleteButton
                    if (deleteButton != null) {
                        // All three must hold: for example, a selected, removable part with the
                        // resource flag off still gets GONE.
                        val visible = isDeleteButtonEnabled && isSelected && state.isRemovable

                        deleteButton.visibility = when (visible) {
                            false -> View.GONE
                            true -> View.VISIBLE
                        }
                        if (visible) {
                            // The listener captures this row, its state and the current position;
                            // clearing it otherwise keeps a recycled view from firing for an
                            // earlier row.
                            deleteButton.setOnClickListener(
                                ItemClickListener(this, isSelected, state, position)
                            )
                        } else {
                            deleteButton.setOnClickListener(null)
                        }
                    }
                    updateLoadingState(viewHolder)
                }
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

        /**
         * Uses the two-argument holder, which neither resizes the view nor looks up any child
         * views.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder {
            return ViewHolder(view, adapter)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder {
            return ViewHolder(view, (content() as PartChooserItem).type(), adapter, isHorizontal, miniContent)
        }

        /**
         * Parts and themes share one layout outside mini mode; in mini mode circularPhotos picks
         * the round variant, and headers take the light layout in mini mode.
         */
        override fun getLayoutResInternal(): Int {
            return when ((content() as PartChooserItem).type()) {
                PartChooserItemType.EMPTY -> R.layout.item_part_chooser_empty
                PartChooserItemType.HEADER -> if (miniContent) R.layout.item_part_chooser_header_light else R.layout.item_part_chooser_header
                PartChooserItemType.PART_ITEM,
                PartChooserItemType.THEME_ITEM -> if (miniContent) {
                    if (circularPhotos) R.layout.item_part_chooser_content_mini_round else R.layout.item_part_chooser_content_mini
                } else R.layout.item_part_chooser_content
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

    }

    /**
     * Created once per process; glideOptions holds one Glide RequestOptions per PhotoStyle, each
     * with a 0.75 size multiplier and the no-photo and error placeholders.
     */
    internal companion object {

        /** A click on the delete button of the item at the given position. */
        fun dispatchItemClick(adapter: ChooserContentAdapter, item: ChooserItem, position: Int) =
            adapter.onItemDeleteButtonClicked(item, position)

        val glideOptions = HashMap<PhotoStyle, RequestOptions>()
        /**
         * Round crop with the same multiplier and placeholders; circleCrop is applied both before
         * and after them.
         */
        val circleOptions: RequestOptions = RequestOptions().circleCrop().sizeMultiplier(0.75f)
                .placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error).circleCrop()

        init {
            for (style in PhotoStyle.values()) {
                glideOptions[style] = AppUtils.requestOptionsOf(style).sizeMultiplier(0.75f).placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
            }
        }

        /**
         * Plain centre-crop options, without the size multiplier or placeholders used above.
         */
        val centerCropOptions: RequestOptions = AppUtils.requestOptionsOf(PhotoStyle.CENTER_CROP)
    }

    init {
        // The base adapter gets the fragment through a WeakReference, so this adapter alone does
        // not keep the fragment from being collected.
        fragmentRef = WeakReference<Fragment>(fragment)
        setDisplayHeadersAtStartUp(true)

        configuration.furniture().catalog()
    }

    /**
     * Wraps the item as a ChooserItem; the optional header becomes its section header when
     * present.
     */
    fun contentItem(chooserItem: PartChooserItem, linkedHeader: Optional<ChooserHeader>): BaseItem<PartChooserItem, out FlexibleViewHolder> {
        return ChooserItem(chooserItem, linkedHeader)
    }

    fun contentHeader(chooserItem: PartChooserItem): ChooserHeader {
        return ChooserHeader(chooserItem)
    }

    // Toggles the clicked item in every registered chooser; the click itself is never consumed.
    override fun onItemClickInternal(item: BaseItem<PartChooserItem, out FlexibleViewHolder>, position: Int): Boolean {
        // Until the chooser makes the list interactive, clicks are not passed on.
        if (!interactive) {
            return false
        }
        // Only part and theme rows dispatch; header and spacer clicks fall through to the empty
        // branch.
        when (item.content().type()) {
            PartChooserItemType.PART_ITEM,
            PartChooserItemType.THEME_ITEM -> for (listener in listeners) {
                val chooserItem = item.content()
                // Every listener is treated as a controller, so each registered chooser handles
                // the same click once.
                val controller = listener as PartChooserController
                when (controller.chooserType) {
                    ConfigurationType.ACCESSORIES,
                    ConfigurationType.SHADES,
                    ConfigurationType.THEMES -> {
                        // The controller's chosen items decide the path: an item not yet chosen is
                        // selected at the source's target with the chooser state's primary and
                        // secondary values, and the list is then refreshed. An already chosen item
                        // is reselected and the controller is told its selection was kept. Other
                        // chooser types throw.
                        val chosen = controller.chosenItems()
                        val contains = chosen.contains(chooserItem)
                        if (!contains) {
                            val helper = ServiceLocator.get<AppComponent>().configuratorHelper
                            // Selecting a new item requires the controller to have a source.
                            val source = controller.source!!
                            helper.selectItem(chooserItem, source.target, controller.chooserState().primaryValue, controller.chooserState().secondaryValue)
                            controller.refresh(true)
                        } else {
                            ServiceLocator.get<AppComponent>().configuratorHelper.reselectItem(chooserItem)
                            controller.onSelectionChanged(chosen, contains, true)
                        }
                    }
                    else -> throw IllegalArgumentException("Unsupported chooser type : " + controller.chooserType?.name)
                }
            }
            else -> {
            }
        }
        return false
    }

    /**
     * Only PART_ITEM rows are removed, and only by ACCESSORIES choosers; with two accessory
     * listeners registered, removeItem runs twice for the same item.
     */
    private fun onItemDeleteButtonClicked(item: BaseItem<PartChooserItem, out FlexibleViewHolder>, position: Int) {
        if (item.content().type() == PartChooserItemType.PART_ITEM) {
            for (listener in listeners) {
                val chooserItem = item.content()
                val controller = listener as PartChooserController
                when (controller.chooserType) {
                    ConfigurationType.ACCESSORIES -> ServiceLocator.get<AppComponent>().configuratorHelper.removeItem(chooserItem)
                    else -> throw IllegalArgumentException("Unsupported chooser type : " + controller.chooserType?.name)
                }
            }
        }
    }

    /** The controller is told of the clicks on the items. */
    fun addActionsListener(listener: OnPartChooserItemClickedListener) {
        // The same listener is stored once however often it is added, and it stays until removed.
        listeners.add(listener)
    }

    fun removeActionsListener(listener: OnPartChooserItemClickedListener) {
        listeners.remove(listener)
    }

    /** Whether clicks on the items reach the choosers. */
    fun setInteractive(enable: Boolean) {
        // Read on every click, so it takes effect immediately, with no rebind.
        interactive = enable
    }

    /** Mini items: small square photos with their title only. */
    fun enableMiniContent(enable: Boolean) {
        // Read when layouts are chosen, holders are created and rows are bound, so rows already
        // shown keep their old structure until they are recreated.
        miniContent = enable
    }

    /** Round photos for mini items. */
    fun enableCircularPhotos(enable: Boolean) {
        circularPhotos = enable
    }

    /** Unselected items show their photo dimmed. */
    fun enableAlphaSelection(enable: Boolean) {
        // Takes effect the next time each row is bound.
        alphaSelection = enable
    }

    /** Unselected items show their title dimmed. */
    fun enableAlphaTitle(enable: Boolean) {
        alphaTitleSelection = enable
    }

    /**
     * The only setter that rebinds every row, so the new size reaches the rows already on screen.
     */
    fun setSquareSize(size: Int) {
        this.squareSize = size
        notifyAllItemsChanged()
    }

    /**
     * Values derived from one item: photoBinder fills the photo view and priceText is null when no
     * price is shown. loadingStep drives updateLoadingState, and isRemovable and isDownloading are
     * cached flags.
     */
    class ItemState {
        var photoBinder: Function1<TalrerelImageView, Unit>? = null
        var priceText: String? = null
        var loadingStep: ItemLoadingStep? = null
        var isRemovable: Boolean = false
        var isDownloading: Boolean = false
    }

    /**
     * The typed constructor sizes the row before the superclass receives it, tells the superclass
     * whether it is a header, then looks up the child views for that type.
     */
    class ViewHolder : AbstractViewHolder {
        companion object {
            /**
             * Works on the view's existing layout params. For example, a horizontal, non-mini part
             * row gets MATCH_PARENT height and the part_chooser_item_size width, while mini rows
             * are left unchanged. A spacer is 10 dp thick along the scroll axis, so about 20 px at
             * density 2.0.
             */
            fun applyLayoutParams(itemView: View, type: PartChooserItemType, isHorizontal: Boolean, isMiniContent: Boolean): View {
                when (type) {
                    PartChooserItemType.HEADER -> {
                        if (isHorizontal) {
                            itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            itemView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        } else {
                            itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    PartChooserItemType.PART_ITEM,
                    PartChooserItemType.THEME_ITEM -> if (!isMiniContent) {
                        val dimen = itemView.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size)
                        if (isHorizontal) {
                            itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            itemView.layoutParams.width = dimen
                        } else {
                            itemView.layoutParams.height = dimen
                            itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    PartChooserItemType.EMPTY -> if (isHorizontal) {
                        itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        val context = itemView.context
                        itemView.layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
                    } else {
                        val context = itemView.context
                        itemView.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
                        itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    else -> throw IllegalArgumentException("Unknown item type : " + type)
                }
                return itemView
            }
        }

        /**
         * Nullable views are absent in some layouts; the lateinit views are set only for part and
         * theme rows, and price and loadingViewText only outside mini mode.
         */
        internal var title: TextView? = null
        internal var subtitle: TextView? = null
        internal lateinit var price: TextView
        internal var deleteButton: View? = null
        internal lateinit var photo: TalrerelImageView
        internal lateinit var loadingView: View
        internal lateinit var loadingViewText: TextView

        constructor(itemView: View, adapter: FlexibleAdapter<*>) : super(itemView, adapter)

        constructor(itemView: View, type: PartChooserItemType, adapter: FlexibleAdapter<*>, isHorizontal: Boolean, isMiniContent: Boolean) : super(applyLayoutParams(itemView, type, isHorizontal, isMiniContent), adapter, type == PartChooserItemType.HEADER) {
            when (type) {
                PartChooserItemType.EMPTY -> {
                }
                PartChooserItemType.HEADER -> {
                    this.title = itemView.findViewById(R.id.item_part_chooser_title)
                    // Horizontal headers may wrap to three lines within a maximum width; vertical
                    // headers stay on one line.
                    this.title!!.maxLines = if (isHorizontal) 3 else 1
                    if (isHorizontal) {
                        this.title!!.maxWidth = this.title!!.resources.getDimensionPixelOffset(R.dimen.furniture_part_header_max_width)
                    }
                }
                PartChooserItemType.PART_ITEM,
                PartChooserItemType.THEME_ITEM -> {
                    this.title = itemView.findViewById(R.id.item_part_chooser_title)
                    if (!isMiniContent) {
                        this.subtitle = itemView.findViewById(R.id.item_part_chooser_subtitle)
                        this.price = itemView.findViewById(R.id.item_part_chooser_price)!!
                    }
                    this.photo = itemView.findViewById(R.id.item_chooser_photo)!!
                    // Left null when the layout has no delete view, and binding then skips the
                    // button.
                    this.deleteButton = itemView.findViewById(R.id.item_part_chooser_delete)
                    this.loadingView = itemView.findViewById(R.id.item_chooser_loading)!!
                    if (!isMiniContent) {
                        // Mini layouts have no loading text, matching updateLoadingState, which
                        // only fades the loading view in mini mode.
                        this.loadingViewText = this.loadingView.findViewById(R.id.item_chooser_loading_text)!!
                    }
                }
                else -> throw IllegalArgumentException("Unknown item type : " + type)
            }
        }

    }

}
