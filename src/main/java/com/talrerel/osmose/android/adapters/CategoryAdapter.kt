/*
 * Builds the rows of a category list: header rows with a fixed HeaderStyle, and category cells
 * whose layout, height, subtitle, background and photo follow the current CellStyle. At its first
 * bind, each header or cell gets a CategoryState from getState. That state holds a binder lambda
 * which later draws the row's photo into its image view: a placeholder, a cached document photo,
 * or a bundled random asset loaded through Glide with options picked per PhotoStyle. Under
 * PARENT_POLICY the photo style is resolved per catalog and kept in a companion map that every
 * instance shares and each constructor clears. Clicks on categories without children are passed to
 * every registered listener.
 */
package com.talrerel.osmose.android.adapters

import android.annotation.SuppressLint
import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.interfaces.objects.OnCategoryClickedListener
import com.talrerel.osmose.android.maga.R
import app.ui.util.ResourceUtils
import app.ui.util.ViewUtils
import app.list.HeaderFooterAdapter
import app.ui.list.expandable.ExpandableItem
import app.list.BaseItem
import app.list.items.ContentItem
import app.list.items.GenericListItem
import eu.davidea.flexibleadapter.items.IFlexible
import app.svg.SvgLayerListener
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.datalayer.AppSession
import app.download.DocumentFiles
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import app.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.HashSet

/**
 * randomAssets holds file names under the randomcategories asset folder. It is only used for
 * categories that have no photo at all.
 */
class CategoryAdapter(
    context: Fragment,
    private val defaultCellStyle: CellStyle,
    private val headerStyle: HeaderStyle,
    private val mPhotoStyle: PhotoStyle,
    private val randomAssets: List<String>,
) : HeaderFooterAdapter<BaseItem<Category, out FlexibleViewHolder>>() {

    /**
     * Listeners are kept in a set, so adding the same listener twice still notifies it once per
     * click. Iteration order is not defined.
     */
    val mListeners = HashSet<OnCategoryClickedListener>()

    /** Current size mode */
    private var cellStyle: CellStyle?

    /** Do we show thumbnails ?  */
    fun setHasPhotos(hasPhotos: Boolean) {
        // Changing this does not clear states already cached on items, so items keep a binder
        // they already have.
        cellStyle = if (hasPhotos) {
            defaultCellStyle
        } else {
            CellStyle.NO_PHOTO
        }
    }

    /**
     * Passing true builds the footer spacer of the given height; header() below passes false for
     * the header spacer.
     */
    fun footer(height: Int): CategoryItem {
        return CategoryItem(true, height)
    }

    fun header(height: Int): CategoryItem {
        return CategoryItem(false, height)
    }

    /**
     * The header may be null for an item that has no section header above it.
     */
    fun contentItem(category: Category, header: CategoryHeader?): CategoryItem {
        return CategoryItem(category, header)
    }

    fun contentHeader(category: Category): CategoryHeader {
        return CategoryHeader(category)
    }

    /**
     * A category counts as a leaf when it has no children. Each listener receives the clicked
     * category and its adapter position. The method returns false whether or not anyone was
     * notified.
     */
    override fun onItemClickInternal(item: BaseItem<Category, out FlexibleViewHolder>, position: Int): Boolean {
        // Only notify leaf categories
        if (item.content().categoryChildren().isEmpty()) {
            for (l in mListeners) {
                l.onCategoryClicked(item.content(), position)
            }
        }
        return false
    }

    /** Resolve (and cache) the rendering state for given item */
    private fun getState(
        stateable: CategoryStateable,
        position: Int,
        isHeader: Boolean,
        includePhoto: Boolean,
    ): CategoryState {
        // A cached state is returned as is unless a photo is now needed and it has no binder, so
        // later changes to cellStyle or randomAssets do not otherwise affect items already bound
        // once. An item keeps the photo decision made at its first bind with a photo.
        var actualState = stateable.state()
        // A cached state is reused when it already has a binder, or when no photo is wanted. A
        // cached state without a binder is rebuilt once a photo becomes needed.
        if (actualState != null && (actualState.binder != null || !includePhoto)) {
            return actualState
        }
        // Headers never get a background, whatever the cell style says.
        val hasBackground = !isHeader && cellStyle!!.hasBackground
        val category = stateable.category()
        actualState = CategoryState()
        var photoUrl: String? = null
        if (includePhoto) {
            val photo = category.photo()
            if (photo.isPresent) {
                val tempPhoto = category.photo().get()
                if (tempPhoto.url().isNotEmpty()) {
                    // A photo with an empty url leaves photoUrl null. That category then gets the
                    // placeholder, and the random assets are not used as a fallback.
                    photoUrl = DocumentFiles.cachePath(tempPhoto.asDocument())
                }
            } else if (randomAssets.isNotEmpty()) {
                // The asset is picked by position modulo the list size. For example, position 7
                // with 3 assets gives index 1, so rows repeat assets in a cycle.
                photoUrl =
                    "file:///android_asset/randomcategories/" + randomAssets[position % randomAssets.size]
            }
            if (photoUrl == null) {
                // Placeholder binder. It paints the style's background colour only when the row
                // has a background, then shows the no-photo drawable.
                actualState.binder = { source ->
                    if (hasBackground) {
                        source.setBackgroundColor(
                            ResourceUtils.getColor(
                                source.context, cellStyle!!.backgroundColor
                            )
                        )
                    }
                    source.setImageResource(R.drawable.placeholder_no_photo)
                }
            } else {
                var resolvedStyle: PhotoStyle? = mPhotoStyle
                // PARENT_POLICY is replaced by the category's catalog style. The style is looked
                // up in the shared map first. On a miss it is read from the owning catalog in the
                // current session and stored under the catalog id.
                if (resolvedStyle == PhotoStyle.PARENT_POLICY) {
                    val cat: Catalog = category.catalog()
                    resolvedStyle = if (catalogPhotoStyles.containsKey(cat.getId())) {
                        catalogPhotoStyles[category.catalog().getId()]
                    } else {
                        val session = AppSession.current()
                        val ownerCatalog = session.catalogOf(category.id())!!
                        ownerCatalog.categoryPhotoStyle().also {
                            catalogPhotoStyles[cat.getId()] = it!!
                        }
                    }
                }
                // This must be non-null here. GLIDE_OPTIONS holds an entry for every PhotoStyle,
                // so the lookup in the binder below always finds options.
                val finalResolvedStyle = resolvedStyle!!
                val finalPhotoUrl = photoUrl
                // Photo binder. It clears the image background, loads the url through Glide (as a
                // PictureDrawable with an SVG listener when the url ends in "svg", otherwise as a
                // plain drawable), then lets AppUtils.applyPhotoStyle finish the request with the
                // resolved style and background colour.
                actualState.binder = { source ->
                    ViewUtils.setBackground(source, null)
                    val requestManager = getRequestManager(source.context)
                    val request =
                        if (finalPhotoUrl.endsWith("svg")) requestManager.`as`(PictureDrawable::class.java)
                            .listener(SvgLayerListener())
                        else requestManager.asDrawable()
                    val r = request
                        .load(finalPhotoUrl)
                        .apply(GLIDE_OPTIONS[finalResolvedStyle]!!)
                    if (!hasBackground) ViewUtils.setBackground(source, null)
                    source.set(
                        AppUtils.applyPhotoStyle(
                            r, source, finalResolvedStyle, !hasBackground, cellStyle!!.backgroundColor
                        )
                    )
                }
            }
        } else {
            // With no photo wanted, the binder is left null. Both bind methods invoke the binder
            // only under the same photo flag they pass in here.
            actualState.binder = null
        }
        // The state is stored on the item, so later binds of the same item skip the work above.
        stateable.setState(actualState)
        return actualState
    }

    /** A header item  */
    inner class CategoryHeader(category: Category) :
        ContentItem<Category, ViewHolder>(category), CategoryStateable {

        /** Precomputed state object */
        private var state: CategoryState? = null

        /**
         * The layout is fixed for the adapter's lifetime by headerStyle.
         */
        override fun getLayoutRes(): Int {
            return when (headerStyle) {
                HeaderStyle.WITH_PHOTO -> R.layout.item_category_header_withphoto
                HeaderStyle.SIMPLE -> R.layout.item_category_header
            }
        }

        override fun createViewHolder(
            view: View,
            adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder?>>,
        ): ViewHolder {
            return ViewHolder(
                view, adapter
            )
        }

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder?>>,
            holder: ViewHolder,
            position: Int,
            payloads: List<Any>,
        ) {
            // Resolve rendering state
            // The header uses position for random asset selection in the same way as items, so a
            // header and an item at the same position get the same asset.
            val state = getState(this, position, true, headerStyle.hasPhoto)

            // Update header
            holder.nameText?.text = content().getName()
            if (headerStyle.hasPhoto) {
                // The binder is non-null here. With includePhoto true, getState either returns a
                // cached state that has a binder or builds one with a binder set.
                state.binder!!.invoke(holder.backgroundImage!!)
            }
        }

        override fun category(): Category {
            return content()
        }

        override fun setState(state: CategoryState) {
            this.state = state
        }

        override fun state(): CategoryState? {
            return state
        }
    }

    /** An item   */
    inner class CategoryItem : GenericListItem<Category, ViewHolder, CategoryHeader>,
        CategoryStateable {

        /** Precomputed state object */
        private var state: CategoryState? = null

        constructor(isFooter: Boolean, height: Int) : super(isFooter, height)

        constructor(category: Category, header: CategoryHeader?) : super(category, header)

        override fun category(): Category {
            return content()
        }

        override fun getLayoutResInternal(): Int {
            // BASIC, SMALL and TINY_PHOTO share one layout. The styles differ only in the height,
            // text and photo settings applied at creation and bind time.
            if (cellStyle != null) {
                when (cellStyle) {
                    CellStyle.BASIC, CellStyle.SMALL, CellStyle.TINY_PHOTO -> return R.layout.item_category
                    CellStyle.TINY_SIDE_PHOTO -> return R.layout.item_category_side_photo
                    CellStyle.NO_PHOTO -> return R.layout.item_category_no_photo
                    else -> {
                    }
                }
            }
            throw IllegalArgumentException("Unsupported cell style : " + cellStyle!!)
        }

        override fun setState(state: CategoryState) {
            this.state = state
        }

        override fun state(): CategoryState? {
            return state
        }

        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View,
        ): ViewHolder {
            return ViewHolder(
                itemView, adapter
            )
        }

        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View,
        ): ViewHolder {
            // The row height is set once when the holder is created. A holder made under one cell
            // style keeps that height if setHasPhotos later switches styles.
            itemView.layoutParams.height =
                itemView.resources.getDimensionPixelOffset(cellStyle!!.heightDimen)
            return ViewHolder(
                itemView, adapter
            )
        }

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: ViewHolder,
            position: Int,
            payloads: List<*>,
        ) {
            // Resolve properties
            val state = getState(this, position, false, cellStyle!!.hasPhoto)

            // Display header text
            holder.nameText!!.text = content().getName()
            // BASIC, SMALL and NO_PHOTO carry -1 here, and the two tiny styles carry 2.
            holder.nameText.minLines = cellStyle!!.minLines

            // Display subtitle
            if (holder.subtitleText != null) {
                val subtitle = content().subtitle
                // The subtitle is hidden when it is null or empty, or when the style has no
                // subtitles (TINY_PHOTO and TINY_SIDE_PHOTO).
                if (subtitle == null || subtitle.isEmpty() || !cellStyle!!.hasSubtitle) {
                    holder.subtitleText.visibility = View.GONE
                } else {
                    holder.subtitleText.visibility = View.VISIBLE
                    holder.subtitleText.text = subtitle
                }
            }

            // Add background ?
            if (cellStyle!!.hasBackground) {
                // The text container falls back to the whole row view when the layout has no
                // dedicated container.
                holder.textContainer.setBackgroundResource(cellStyle!!.backgroundColor)
            } else {
                holder.textContainer.background = null
            }

            // Draw category photo if required
            if (cellStyle!!.hasPhoto) {
                // Same binder guarantee as in the header: includePhoto was cellStyle.hasPhoto, so
                // the state carries a binder.
                state.binder!!.invoke(holder.backgroundImage!!)
            }
        }
    }

    /** Common viewholder for header/cells  */
    class ViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : ExpandableItem(itemView, adapter) {
        /**
         * Each lookup is null when the inflated layout lacks that view. This is why the bind
         * methods guard or assert these fields.
         */
        val nameText = itemView.findViewById<TextView>(R.id.item_category_name)
        val subtitleText = itemView.findViewById<TextView>(R.id.item_category_subtitle)
        val backgroundImage = itemView.findViewById<TalrerelImageView>(R.id.item_category_background)
        /**
         * Falls back to the root item view, so the field is never null.
         */
        val textContainer = itemView.findViewById<View>(R.id.item_category_text_container) ?: itemView
    }

    /** Cell display styles  */
    enum class CellStyle(
        @param:DimenRes internal val heightDimen: Int,
        internal val minLines: Int,
        internal val hasBackground: Boolean,
        @ColorRes internal val backgroundColor: Int,
        internal val hasPhoto: Boolean,
        internal val hasSubtitle: Boolean,
    ) {
        /**
         * The arguments are, in order: height dimension, minLines, background flag, background
         * colour resource, photo flag and subtitle flag.
         */
        BASIC(R.dimen.category_recyclers_item_height, -1, true, R.color.item_background, true, true),
        SMALL(
            R.dimen.category_recyclers_small_item_height, -1, true, R.color.item_background, true, true
        ),
        NO_PHOTO(
            R.dimen.category_recyclers_no_photo_item_height,
            -1,
            true,
            R.color.item_background,
            false,
            true
        ),
        /**
         * TINY_PHOTO is the only style without a background. Its placeholder binder paints no
         * colour, and its text container gets no background.
         */
        TINY_PHOTO(R.dimen.category_recyclers_tiny_item_height, 2, false, R.color.item_background, true, false),
        TINY_SIDE_PHOTO(
            R.dimen.category_recyclers_side_photo_item_height,
            2,
            true,
            R.color.grey_200,
            true,
            false
        );
    }

    /** Supported header style  */
    enum class HeaderStyle(internal val hasPhoto: Boolean) {
        /**
         * The flag decides both the header layout and whether getState is asked for a photo
         * binder.
         */
        SIMPLE(false), WITH_PHOTO(true)
    }

    /** A generic category item used to display header and items   */
    interface CategoryStateable {
        /**
         * Implemented by headers and cells so that getState can read the category and cache one
         * CategoryState per row object.
         */
        fun category(): Category

        fun setState(state: CategoryState)

        fun state(): CategoryState?
    }

    /** Cached rendering state for a category item  */
    class CategoryState {
        /**
         * Takes the row's image view and draws the photo or placeholder into it. It stays null
         * when the row was resolved without a photo.
         */
        var binder: ((TalrerelImageView) -> Unit)? = null
    }

    companion object {
        /** Glide options by photo style  */
        private val GLIDE_OPTIONS = HashMap<PhotoStyle, RequestOptions>().also {
            for (style in PhotoStyle.values()) {
                it[style] = AppUtils.requestOptionsOf(style).sizeMultiplier(ResourceUtils.lowHeapMultiplier)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }

        /** Photo style by catalog id  */
        @SuppressLint("UseSparseArrays")
        private val catalogPhotoStyles = HashMap<Long, PhotoStyle>()
    }

    init {
        // The fragment is held weakly, so the adapter does not keep it alive.
        this.fragmentRef = WeakReference(context)
        setDisplayHeadersAtStartUp(true)
        // cellStyle has no initializer, so it takes its first value here, before any item can be
        // laid out.
        cellStyle = defaultCellStyle
        // Reset catalog specific style
        catalogPhotoStyles.clear()
    }
}
