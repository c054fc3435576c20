/*
 * Turns a list of RecapItem entries into recap rows for a configured furniture and binds each
 * row's configuration data into its views. Each entry is wrapped in a RecapAdapterItem, which
 * picks a layout from the entry type and then from the configuration item type. It builds a
 * ViewHolder that looks up only the views that layout holds, then fills them: name, reference,
 * description, price, quantity, photo, variant chooser and datasheet icon. Photo styles are
 * resolved once per adapter instance, while the Glide request options for every style are built
 * once in a shared map. For each type, the layout choice, the holder lookups and the binding
 * branch must agree, because binding dereferences holder views with !! and a missing view throws.
 */
package app.photo.adapter

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.photo.adapter.RecapAdapter.RecapAdapterItem
import app.recap.RecapItem
import com.talrerel.osmose.android.interfaces.objects.RecapItemListener
import app.ui.list.expandable.ExpandableItem
import app.ui.util.ResourceUtils
import app.ui.util.VariantHelper
import app.util.PhotoStyle
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType.ACCESSORY
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType.ACCESSORY_HEADER
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType.FURNITURE
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType.SHADE
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType.SHADE_HEADER
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.lang.ref.WeakReference

/**
 * Adapter for the recap list; the controller is kept for the rows, and the category, when given,
 * overrides the catalog's photo style for the furniture row.
 */
class RecapAdapter internal constructor(
    creator: Fragment,
    internal val controller: RecapItemListener,
    furniture: Furniture,
    category: Category?
) : HeaderFooterAdapter<RecapAdapterItem>() {
    /**
     * Uses the category's style when category is non-null and its photoStyle() returns a value,
     * otherwise falls back to the catalog's category style.
     */
    private val furniturePhotoStyle: PhotoStyle = category?.photoStyle() ?: furniture.catalog().categoryPhotoStyle()
    /**
     * Accessory and shade styles always come from the catalog and are chosen per part when a part
     * photo is bound.
     */
    private val accessoriesPhotoStyle = furniture.catalog().accessoriesPhotoStyle()
    private val shadesPhotoStyle = furniture.catalog().shadesPhotoStyle()

    init {
        // fragmentRef comes from the base adapter; holding the fragment through a WeakReference
        // means the adapter does not by itself keep the fragment reachable.
        fragmentRef = WeakReference<Fragment>(creator)
    }

    /**
     * RecapAdapterItem is an inner class, so rows can only be created through an adapter instance,
     * which gives them access to its photo styles.
     */
    fun createItem(recapItem: RecapItem): RecapAdapterItem {
        return RecapAdapterItem(recapItem)
    }

    /**
     * One list row; the wrapped RecapItem decides the layout, the holder lookups and what is
     * bound.
     */
    inner class RecapAdapterItem internal constructor(recapItem: RecapItem) :
        AbstractListItem<RecapItem, RecapAdapter.ViewHolder>(recapItem) {
        /** The adapter the row belongs to. */
        internal val adapter: RecapAdapter
            get() = this@RecapAdapter

        /**
         * CART_ITEM entries must carry a non-null item (the !! throws otherwise) and are mapped by
         * configuration type; EMPTY gets its own layout, and any other entry or configuration type
         * throws IllegalArgumentException.
         */
        override fun getLayoutResInternal(): Int {
            return when (content().type) {
                RecapItem.RecapItemType.CART_ITEM -> when (content().item!!.type) {
                    FURNITURE -> R.layout.item_recap_furniture
                    SHADE_HEADER, ACCESSORY_HEADER -> R.layout.item_recap_header
                    ACCESSORY, SHADE -> R.layout.item_recap_part
                    else -> throw IllegalArgumentException("Unsupported recap adapter item : " + content().item!!.type)
                }
                RecapItem.RecapItemType.EMPTY -> R.layout.item_recap_empty
                else -> throw IllegalArgumentException("Unsupported recap adapter item : " + content().type)
            }
        }

        /**
         * Cart items get a holder that looks up views by configuration type; every other entry
         * goes through the RecapItemType constructor, which accepts only EMPTY and throws
         * IllegalStateException for anything else.
         */
        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): ViewHolder {
            return if (content().type === RecapItem.RecapItemType.CART_ITEM) {
                ViewHolder(
                    itemView,
                    content().item!!.type, adapter
                )
            } else {
                ViewHolder(itemView, content().type, adapter)
            }
        }

        /**
         * The empty-view holder does no view lookups, so nothing may be bound on it.
         */
        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): ViewHolder {
            return ViewHolder(itemView, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: ViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // Only cart items are bound; the EMPTY row shows its layout as inflated.
            if (content().type === RecapItem.RecapItemType.CART_ITEM) {
                // Context taken from the title view is used later for the part photo request;
                // titleView is looked up for every cart layout, so it is non-null here.
                val context = holder.titleView!!.getContext()
                val item = content().item!!
                when (item.type) {
                    FURNITURE -> {
                        val furniture = item as ConfigurationViewFurniture
                        holder.titleView!!.setText(furniture.name())
                        // Each optional field is shown or hidden on every bind, because holders
                        // are reused and would otherwise keep a previous row's visibility.
                        if (furniture.hasReference()) {
                            holder.detailsView!!.visibility = View.VISIBLE
                            holder.detailsView!!.text =
                                furniture.reference(ConfigurationViewItem.Usage.RECAP)
                        } else {
                            holder.detailsView!!.visibility = View.GONE
                        }
                        if (furniture.hasDescription()) {
                            holder.descriptionView!!.visibility = View.VISIBLE
                            holder.descriptionView!!.text =
                                furniture.description(ConfigurationViewItem.Usage.RECAP)
                        } else {
                            holder.descriptionView!!.visibility = View.GONE
                        }
                        // A null price clears the text and hides the view.
                        val price = furniture.price()
                        holder.priceView!!.text = price
                        holder.priceView!!.visibility =
                            if (price == null) View.GONE else View.VISIBLE
                        // The !! on PHOTO_OPTIONS relies on the companion init having filled an
                        // entry for every PhotoStyle value.
                        if (furniture.hasPhoto()) {
                            val requestBuilder = getRequestManager(holder.photoView!!.context)
                                .load(furniture.photo().get())
                                .apply(PHOTO_OPTIONS.get(furniturePhotoStyle)!!)
                            val photoView = holder.photoView!!
                            photoView.set(AppUtils.applyPhotoStyle(requestBuilder, photoView, furniturePhotoStyle))
                        } else {
                            holder.photoView!!.setImageResource(R.drawable.placeholder_no_photo)
                        }
                        // The variant chooser receives this row wrapped in a ReloadAction,
                        // together with the layout and spinner that only the furniture holder
                        // looks up.
                        VariantHelper.initVariantChooser(
                            furniture,
                            holder.variantLayout!!,
                            holder.variantSpinner!!,
                            ReloadAction(this)
                        )
                        // The click listener is reset on each bind so a reused holder opens the
                        // datasheet of the furniture it currently shows.
                        if (furniture.hasDatasheet()) {
                            holder.datasheetIcon!!.setOnClickListener(
                                DatasheetClickListener(
                                    this,
                                    furniture
                                )
                            )
                            holder.datasheetIcon!!.visibility = View.VISIBLE
                        } else {
                            holder.datasheetIcon!!.visibility = View.GONE
                        }
                    }
                    // Accessory header totals are fetched without a usage argument, unlike shade
                    // headers below; the price is hidden when it is null.
                    ACCESSORY_HEADER -> {
                        val header = item as ConfigurationViewAccessoryHeader
                        holder.titleView!!.setText(header.title(ConfigurationViewItem.Usage.RECAP))
                        val price = header.totalPrice()
                        holder.priceView!!.setText(price)
                        holder.priceView!!.setVisibility(if (price != null) View.VISIBLE else View.GONE)
                    }
                    SHADE_HEADER -> {
                        val header = item as ConfigurationViewShadeHeader
                        holder.titleView!!.setText(header.title(ConfigurationViewItem.Usage.RECAP))
                        val price = header.totalPrice(ConfigurationViewItem.Usage.RECAP)
                        holder.priceView!!.setText(price)
                        holder.priceView!!.setVisibility(if (price != null) View.VISIBLE else View.GONE)
                    }
                    SHADE, ACCESSORY -> {
                        val part: ConfigurationViewPart = item as ConfigurationViewPart
                        holder.titleView!!.setText(part.name(ConfigurationViewItem.Usage.RECAP))
                        // Joins reference and unit details with a "<br/>" separator only when both
                        // exist, e.g. reference "R1" and details "2 m" give "R1<br/>2 m", while
                        // details alone give "2 m".
                        val description = StringBuilder(50)
                        if (part.hasReference()) {
                            description.append(part.reference(ConfigurationViewItem.Usage.RECAP))
                        }
                        if (part.hasUnitDetails()) {
                            if (description.length > 0) {
                                description.append("<br/>")
                            }
                            description.append(part.unitDetails(ConfigurationViewItem.Usage.RECAP))
                        }
                        holder.detailsView!!.text = description.toString()
                        // The details view is hidden when neither part is present, i.e. the built
                        // string is empty.
                        if (description.length > 0) {
                            holder.detailsView!!.visibility = View.VISIBLE
                        } else {
                            holder.detailsView!!.visibility = View.GONE
                        }
                        holder.quantityView!!.text =
                            part.quantity(ConfigurationViewItem.Usage.RECAP)
                        if (part.hasDescription()) {
                            holder.descriptionView!!.text =
                                part.description(ConfigurationViewItem.Usage.RECAP)
                            holder.descriptionView!!.visibility = View.VISIBLE
                        } else {
                            holder.descriptionView!!.visibility = View.GONE
                            // Text is cleared as well as hidden so a reused holder cannot later
                            // show a stale description.
                            holder.descriptionView!!.text = null
                        }
                        // Part price visibility follows displayPartPrice() rather than a null
                        // check on the price.
                        if (part.displayPartPrice()) {
                            holder.priceView!!.visibility = View.VISIBLE
                            holder.priceView!!.text = part.price(ConfigurationViewItem.Usage.RECAP)
                        } else {
                            holder.priceView!!.text = null
                            holder.priceView!!.visibility = View.GONE
                        }
                        if (part.hasPhoto()) {
                            // In this branch the part type is SHADE or ACCESSORY, so accessories
                            // use the catalog accessory style and shades the shade style.
                            val style = when (part.type) {
                                ACCESSORY, ACCESSORY_HEADER -> accessoriesPhotoStyle
                                SHADE, SHADE_HEADER -> shadesPhotoStyle
                                else -> throw IllegalArgumentException(
                                    "Could not retrieve photo style for : " + part.type
                                )
                            }
                            // Unlike the furniture photo, the part photo is loaded through
                            // asDocument() on the photo value.
                            val requestManager = getRequestManager(context)
                            val requestBuilder = requestManager
                                .load(part.photo().get().asDocument())
                                .apply(PHOTO_OPTIONS.get(style)!!)
                            val photoView = holder.photoView!!
                            photoView.set(AppUtils.applyPhotoStyle(requestBuilder, photoView, style))
                        } else {
                            holder.photoView!!.setImageResource(R.drawable.placeholder_no_photo)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Holder whose view fields stay null unless the constructor for the row's type looks them up;
     * binding code must touch only fields set for that type.
     */
    class ViewHolder : ExpandableItem {
        var titleView: TextView? = null
        var priceView: TextView? = null
        var detailsView: TextView? = null
        var descriptionView: TextView? = null
        var quantityView: TextView? = null
        var photoView: TalrerelImageView? = null
        var variantLayout: View? = null
        var variantSpinner: Spinner? = null
        var datasheetIcon: View? = null

        /**
         * Base constructor with no lookups, also the target of the two typed constructors.
         */
        constructor(itemView: View, adapter: FlexibleAdapter<*>) : super(itemView, adapter)
        constructor(
            itemView: View,
            type: RecapItem.RecapItemType,
            adapter: FlexibleAdapter<*>
        ) : this(itemView, adapter) {
            // Only the empty item can be built without a configuration item
            when (type) {
                // EMPTY needs no view references, so nothing is looked up.
                RecapItem.RecapItemType.EMPTY -> {}
                else -> throw IllegalStateException("RecapAdapter : unknow item type.")
            }
        }

        /**
         * Looks up the views each layout from getLayoutResInternal holds; adding a type means
         * updating the layout mapping, this lookup and the binding branch together.
         */
        constructor(
            itemView: View,
            type: ConfigurationViewType,
            adapter: FlexibleAdapter<*>
        ) : this(itemView, adapter) {
            when (type) {
                FURNITURE -> {
                    titleView = itemView.findViewById(R.id.item_recap_title)
                    detailsView = itemView.findViewById(R.id.item_recap_details)
                    descriptionView = itemView.findViewById(R.id.item_recap_description)
                    priceView = itemView.findViewById(R.id.item_recap_price)
                    photoView = itemView.findViewById(R.id.item_recap_photo)
                    variantLayout = itemView.findViewById(R.id.item_recap_furniture_variant_layout)
                    variantSpinner =
                        itemView.findViewById(R.id.item_recap_furniture_variant_spinner)
                    val variantLabel: TextView? =
                        itemView.findViewById(R.id.item_recap_furniture_variant_label)
                    // The label is optional in the layout; when present it shows the capitalized
                    // "version" string.
                    if (variantLabel != null) {
                        variantLabel.setText(AppUtils.capitalize(AppUtils.getString(itemView.getContext(),R.string.version)))
                    }
                    datasheetIcon = itemView.findViewById(R.id.item_recap_icon)
                }
                // Header rows hold only a title and a total price.
                SHADE_HEADER, ACCESSORY_HEADER -> {
                    titleView = itemView.findViewById(R.id.item_recap_title)
                    priceView = itemView.findViewById(R.id.item_recap_price)
                }
                // Part rows have no variant chooser or datasheet icon, but add a quantity view.
                ACCESSORY, SHADE -> {
                    titleView = itemView.findViewById(R.id.item_recap_title)
                    priceView = itemView.findViewById(R.id.item_recap_price)
                    detailsView = itemView.findViewById(R.id.item_recap_details)
                    descriptionView = itemView.findViewById(R.id.item_recap_description)
                    photoView = itemView.findViewById(R.id.item_recap_photo)
                    quantityView = itemView.findViewById(R.id.item_recap_quantity)
                }
                else -> {}
            }
        }
    }

    /**
     * The options map is shared by every adapter instance and filled once, when the companion is
     * initialized.
     */
    companion object {
        // Glide request options for each photo style
        val PHOTO_OPTIONS = HashMap<PhotoStyle, RequestOptions>()

        /**
         * Each style's base options are set to decode as RGB_565 and scaled by
         * ResourceUtils.lowHeapMultiplier, with a no-photo placeholder while loading and an error
         * drawable on failure.
         */
        init {
            for (style in PhotoStyle.values()) {
                PHOTO_OPTIONS[style] = AppUtils.requestOptionsOf(style)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .sizeMultiplier(ResourceUtils.lowHeapMultiplier)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
