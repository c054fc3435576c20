/*
 * Builds the rows of a category's child list and sends every click on them to the registered
 * listeners. The factory methods create child rows, spacers and note or link rows, each holding
 * this adapter; the compareTo overrides keep children ahead of note and link rows. Binding a child
 * fills its name and photo, then sets price, buttons and handlers by child type. In selection mode
 * a tap toggles the furniture's id in selectedFurnitureIds and the row then shows as activated.
 * Photo options are built once per style and chosen by photoStyle.
 */
package app.photo.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.list.items.ListItem
import app.activities.base.BaseActivity
import app.ui.list.expandable.ExpandableItem
import app.ui.util.ResourceUtils
import app.util.PhotoStyle
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.enums.category_child.ChildType
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.HashSet

/**
 * Adapter for the children of a category (furnitures and server captures), followed by the
 * category's note and link rows and by spacers.
 *
 * @param category       the category whose children are listed; null for a list that belongs to
 *                       no category (the bookmarks)
 * @param selectionMode  whether a click on a furniture selects it instead of opening it
 */
class CategoryChildAdapter(
    fragment: Fragment,
    val baseController: BaseActivity,
    val category: Category?,
    val photoStyle: PhotoStyle,
    val selectionMode: Boolean,
) : HeaderFooterAdapter<AbstractListItem<*, *>>() {

    /** Listeners told of the clicks on the rows. */
    val listeners = HashSet<CategoryChildListListener>()

    /** Ids of the furnitures selected while in selection mode. */
    val selectedFurnitureIds = HashSet<Long>()

    /**
     * Only a weak reference to the fragment is kept, so the adapter does not hold it in memory.
     */
    init {
        this.fragmentRef = WeakReference(fragment)
    }

    /**
     * The child becomes the row's content, read back with content() when binding.
     */
    fun childItem(child: CategoryChild): CategoryChildItem = CategoryChildItem(this, child)

    /**
     * Header spacers pass false as the spacer flag and footer spacers pass true, and the base
     * receives it unchanged.
     */
    fun headerSpace(height: Int): CategoryChildItem = CategoryChildItem(this, false, height)

    fun footerSpace(height: Int): CategoryChildItem = CategoryChildItem(this, true, height)

    /** A row showing [text] only. */
    fun noteItem(text: String): CategoryFooterItem = CategoryFooterItem(this, CategoryContent(text, null, null))

    /** A row showing [text] and a button labelled [buttonText] opening [link]. */
    fun linkItem(text: String, buttonText: String, link: String): CategoryFooterItem =
        CategoryFooterItem(this, CategoryContent(text, buttonText, link))

    /**
     * The listener of the furniture, web, bookmark and visualize clicks of a child list.
     */
    interface CategoryChildListListener {
        /** @return whether the click was consumed. */
        fun onFurnitureClicked(item: CategoryChildItem, furniture: Furniture, position: Int): Boolean

        // Fired by a long press on any furniture row, in either mode; the press is always
        // consumed.
        fun onFurnitureLongClicked(item: CategoryChildItem, furniture: Furniture, position: Int)

        // Reachable only when the furniture has a web address, since the button is hidden
        // otherwise.
        fun onFurnitureWebClicked(item: CategoryChildItem, furniture: Furniture)

        fun onFurnitureBookmarkClicked(item: CategoryChildItem, furniture: Furniture, position: Int)

        fun onFurnitureVisualizeClicked(item: CategoryChildItem, furniture: Furniture, position: Int)

        // The only callback of a server capture row, which has no click, long click, web or
        // bookmark action.
        fun onServerCaptureVisualizeClicked(item: CategoryChildItem, serverCapture: ServerCapture)

        // Receives the address of a link row; note rows show no button to trigger it.
        fun onCategoryUrlClicked(urlToOpen: String)
    }

    /** The text of a note or link row, with the button label and the address of a link row. */
    class CategoryContent(
        val text: String,
        val buttonText: String?,
        val link: String?,
    ) : Serializable, Comparable<CategoryContent> {
        /**
         * Rows with the same text compare equal whatever their link. String.compareTo makes the
         * order case sensitive and based on UTF-16 code units.
         */
        override fun compareTo(other: CategoryContent): Int = text.compareTo(other.text)
    }

    /**
     * Row of a category child, or a spacer when made with a height.
     */
    class CategoryChildItem : AbstractListItem<CategoryChild, ChildViewHolder> {
        /**
         * Back reference through which the handlers reach the listeners, the selection set and the
         * photo style.
         */
        @JvmField
        val adapter: CategoryChildAdapter

        // Spacer constructor
        constructor(adapter: CategoryChildAdapter, isFooter: Boolean, height: Int) : super(isFooter, height, false) {
            this.adapter = adapter
        }

        // Content constructor
        constructor(adapter: CategoryChildAdapter, child: CategoryChild) : super(child) {
            this.adapter = adapter
        }

        /**
         * Spacers and all child types share this one layout.
         */
        override fun getLayoutResInternal(): Int = R.layout.item_category_child

        /** The children come before the note and link rows (their contents do not compare). */
        override fun compareTo(other: ListItem<CategoryChild, ChildViewHolder>): Int =
            if ((other as Any) is CategoryFooterItem && type() == ListItem.ItemType.OTHER) -1 else super.compareTo(other)

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): ChildViewHolder =
            ChildViewHolder(view, adapter, false)

        /**
         * A spacer holder looks up none of its views.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): ChildViewHolder =
            ChildViewHolder(view, adapter, true)

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            viewHolder: ChildViewHolder,
            position: Int,
            payloads: List<*>,
        ) {
            // Name and photo are set for every child type; a spacer holder has null views, so the
            // safe calls skip them.
            val child = content()
            viewHolder.name?.text = child.name()
            val photo = child.mainPhoto()
            viewHolder.photo?.let { image ->
                if (photo.isPresent) {
                    // The options come from the companion map, which holds every style, so the
                    // non-null assertion holds.
                    this.adapter.getRequestManager(image.context)
                        .load(photo.get())
                        .apply(glideOptions[this.adapter.photoStyle]!!)
                        .into(image)
                } else {
                    // Setting the placeholder directly also replaces a photo left by an earlier
                    // binding of this reused holder.
                    image.setImageResource(R.drawable.placeholder_no_photo)
                }
            }
            // Both branches set the price, the web and bookmark visibility, and the click,
            // long-click and visualize handlers. A holder reused across child types keeps none of
            // the other type's state in these views.
            when (child.type) {
                ChildType.FURNITURE -> {
                    // The type tag decides the cast; a FURNITURE child that is not a Furniture
                    // instance makes this cast throw.
                    val furniture = child as Furniture
                    // A null text empties the price when the furniture hides its price.
                    viewHolder.price?.text = if (furniture.displayPrice()) furniture.priceAsString() else null
                    viewHolder.web?.visibility = if (furniture.hasUrl()) View.VISIBLE else View.GONE
                    viewHolder.bookmark?.visibility = View.VISIBLE
                    // Activation mirrors the selection set, so a rebind after
                    // handleFurnitureSelection shows the new state.
                    viewHolder.itemView.isActivated = furniture.id() in this.adapter.selectedFurnitureIds
                    viewHolder.itemView.setOnClickListener {
                        // In selection mode a tap only toggles the selection, and no listener
                        // hears it.
                        if (this.adapter.selectionMode) {
                            // adapterPosition is read when the tap happens, so it follows moves
                            // made after binding.
                            handleFurnitureSelection(this.adapter, this, furniture, viewHolder.adapterPosition)
                        } else {
                            onFurnitureClicked(this.adapter, this, furniture, viewHolder.adapterPosition)
                        }
                    }
                    viewHolder.itemView.setOnLongClickListener {
                        for (listener in this.adapter.listeners) {
                            listener.onFurnitureLongClicked(this, furniture, viewHolder.adapterPosition)
                        }
                        // Returning true consumes the long press, so no click follows it.
                        true
                    }
                    viewHolder.web?.setOnClickListener {
                        for (listener in this.adapter.listeners) listener.onFurnitureWebClicked(this, furniture)
                    }
                    // Bookmark and visualize also pass the position read at tap time.
                    viewHolder.bookmark?.setOnClickListener {
                        for (listener in this.adapter.listeners) {
                            listener.onFurnitureBookmarkClicked(this, furniture, viewHolder.adapterPosition)
                        }
                    }
                    viewHolder.visualize?.setOnClickListener {
                        for (listener in this.adapter.listeners) {
                            listener.onFurnitureVisualizeClicked(this, furniture, viewHolder.adapterPosition)
                        }
                    }
                }
                ChildType.SERVER_CAPTURE -> {
                    val capture = child as ServerCapture
                    viewHolder.price?.text = null
                    viewHolder.web?.visibility = View.GONE
                    viewHolder.bookmark?.visibility = View.GONE
                    // Without these nulls, a holder reused from a furniture row would still run
                    // that row's handlers.
                    viewHolder.itemView.setOnClickListener(null)
                    viewHolder.itemView.setOnLongClickListener(null)
                    // Server capture visualize reports the capture only, with no position.
                    viewHolder.visualize?.setOnClickListener {
                        for (listener in this.adapter.listeners) listener.onServerCaptureVisualizeClicked(this, capture)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Note or link row.
     */
    class CategoryFooterItem(
        @JvmField val adapter: CategoryChildAdapter,
        content: CategoryContent,
    ) : AbstractListItem<CategoryContent, FooterViewHolder>(content) {

        /**
         * Note and link rows share this layout; the button shows only for links.
         */
        override fun getLayoutResInternal(): Int = R.layout.item_category_child_footer

        /** The note and link rows come after the children. */
        override fun compareTo(other: ListItem<CategoryContent, FooterViewHolder>): Int =
            if ((other as Any) is CategoryChildItem && other.type() == ListItem.ItemType.OTHER) 1 else super.compareTo(other)

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FooterViewHolder =
            FooterViewHolder(view, adapter)

        /**
         * This row has no spacer form, so both holders look up the same views.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FooterViewHolder =
            FooterViewHolder(view, adapter)

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            viewHolder: FooterViewHolder,
            position: Int,
            payloads: List<*>,
        ) {
            val content = content()
            viewHolder.text?.text = content.text
            // A null link marks a note row.
            val link = content.link
            // A footer holder whose button is null offers no link at all.
            viewHolder.button?.let { button ->
                if (link == null) {
                    button.visibility = View.GONE
                    // The listener is cleared too, because a holder reused from a link row would
                    // otherwise still open that link.
                    button.setOnClickListener(null)
                } else {
                    button.visibility = View.VISIBLE
                    button.text = content.buttonText
                    button.setOnClickListener {
                        // The captured link belongs to this binding, so listeners receive the
                        // address of the tapped row.
                        for (listener in this.adapter.listeners) listener.onCategoryUrlClicked(link)
                    }
                }
            }
        }
    }

    /** Holder of a child row; a spacer holder has no views. */
    class ChildViewHolder(view: View, adapter: FlexibleAdapter<*>, spacer: Boolean) : ExpandableItem(view, adapter) {
        /**
         * A spacer holder leaves every view null. Otherwise a view missing from the layout is also
         * null, and the bind code's safe calls skip it.
         */
        val photo: TalrerelImageView? = if (spacer) null else view.findViewById(R.id.item_category_child_photo)
        val name: TextView? = if (spacer) null else view.findViewById(R.id.item_category_child_name)
        val price: TextView? = if (spacer) null else view.findViewById(R.id.item_category_child_price)
        val web: ImageButton? = if (spacer) null else view.findViewById(R.id.item_category_child_web)
        val bookmark: ImageButton? = if (spacer) null else view.findViewById(R.id.item_category_child_bookmark)
        val visualize: ImageButton? = if (spacer) null else view.findViewById(R.id.item_category_child_visualize)
    }

    /** Holder of a note or link row. */
    class FooterViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableItem(view, adapter) {
        /**
         * Looked up unconditionally; either may be null when the inflated layout lacks it.
         */
        val text: TextView? = view.findViewById(R.id.item_category_child_footer_text)
        val button: Button? = view.findViewById(R.id.item_category_child_footer_button)
    }

    companion object {
        /** Options of the photos, by photo style. */
        @JvmField
        val glideOptions: HashMap<PhotoStyle, RequestOptions> = HashMap()

        /**
         * Runs once when the companion is initialised, filling one entry per PhotoStyle value.
         */
        init {
            for (photoStyle in PhotoStyle.values()) {
                // RGB_565 decoding uses two bytes per pixel, half of Glide's default ARGB_8888,
                // trading alpha and colour depth for memory.
                glideOptions[photoStyle] = AppUtils.requestOptionsOf(photoStyle)
                    .sizeMultiplier(ResourceUtils.lowHeapMultiplier)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }

        /** Tells the listeners that [furniture] of [item] was clicked. */
        @JvmStatic
        fun onFurnitureClicked(adapter: CategoryChildAdapter, item: CategoryChildItem, furniture: Furniture, position: Int) {
            // Every listener is told in turn; the Boolean each one returns is not read here.
            for (listener in adapter.listeners) {
                listener.onFurnitureClicked(item, furniture, position)
            }
        }

        /** Selects [furniture], or unselects it when it was selected, and redraws its row. */
        @JvmStatic
        fun handleFurnitureSelection(adapter: CategoryChildAdapter, item: CategoryChildItem, furniture: Furniture, position: Int) {
            // remove returns false when the id was absent, which is the cue to add it. Example:
            // with ids {7}, tapping furniture 7 leaves {}, and tapping it again gives {7}.
            if (!adapter.selectedFurnitureIds.remove(furniture.id())) {
                adapter.selectedFurnitureIds.add(furniture.id())
            }
            adapter.notifyItemChangedAt(position)
        }
    }
}
