/*
 * Binds recap entries for cart items into fixed-width banner cells that show a name, a title and a
 * photo. The constructor keeps the fragment in a weak reference and sets the shared shade image
 * options from a boolean resource, so GLIDE_SHADE_OPTION can only be read after an adapter has
 * been built. Each RecapAdapterItem picks the banner layout and, when bound, switches on the
 * configuration item's type to choose the text, the image options and the fallback drawable. It
 * then attaches a click listener for that item. Only CART_ITEM entries of the five listed
 * configuration types get a layout; other entries throw.
 */
package app.photo.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.recap.RecapItem
import app.ui.list.expandable.ExpandableItem
import app.ui.util.ResourceUtils
import app.util.PhotoStyle
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

class BannerRecapAdapter(context: Fragment, val itemWidth: Int) : HeaderFooterAdapter<BannerRecapAdapter.RecapAdapterItem>() {

    companion object {
        /**
         * This is lateinit and reassigned by every constructor call, so all instances share the
         * options of the adapter built last. Reading it before any adapter exists throws
         * UninitializedPropertyAccessException.
         */
        lateinit var GLIDE_SHADE_OPTION: RequestOptions
        /**
         * These are the same fit-center, RGB_565, heap-scaled options with placeholders as the
         * shade options, but never circle-cropped. They are used for accessories and for every
         * chooser type.
         */
        val GLIDE_ACCESSORY_OPTION: RequestOptions = AppUtils.requestOptionsOf(PhotoStyle.FIT_CENTER).format(DecodeFormat.PREFER_RGB_565).sizeMultiplier(ResourceUtils.lowHeapMultiplier).placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
    }

    init {
        // A weak reference does not by itself keep the fragment reachable.
        fragmentRef = WeakReference(context)
        val shadeOptions: RequestOptions = AppUtils.requestOptionsOf(PhotoStyle.FIT_CENTER).format(DecodeFormat.PREFER_RGB_565).sizeMultiplier(ResourceUtils.lowHeapMultiplier).placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
        // The resource flag decides whether the shade photos are cropped to a circle. The
        // accessory options never get that step.
        GLIDE_SHADE_OPTION = if (context.resources.getBoolean(R.bool.display_circular_shade_photos)) shadeOptions.circleCrop() else shadeOptions
    }

    /**
     * The item is an inner class, so it can read itemWidth and this adapter's request manager.
     */
    fun contentItem(recapItem: RecapItem) = RecapAdapterItem(recapItem)

    /**
     * This common base lets binding cast any holder before it checks the content type.
     */
    open class BaseViewHolder internal constructor(itemView: View, adapter: FlexibleAdapter<*>) : ExpandableItem(itemView, adapter)

    class EmptyViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(itemView, adapter)

    class ItemViewHolder internal constructor(itemView: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(itemView, adapter) {
        // The !! makes construction fail at once if the layout lacks any of these three views.
        val nameText: TextView = itemView.findViewById(R.id.item_recap_banner_name)!!
        val titleText: TextView = itemView.findViewById(R.id.item_recap_banner_title)!!
        val image: TalrerelImageView = itemView.findViewById(R.id.item_recap_banner_photo)!!

    }

    inner class RecapAdapterItem(recapItem: RecapItem) : AbstractListItem<RecapItem, FlexibleViewHolder>(recapItem) {
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder = ItemViewHolder(itemView, adapter)

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder = EmptyViewHolder(itemView, adapter)

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: FlexibleViewHolder, position: Int, payloads: List<*>) {
            val viewHolder = holder as BaseViewHolder
            // Only CART_ITEM content is narrowed to ItemViewHolder and filled in; other entries
            // are left unbound.
            if (content().type == RecapItem.RecapItemType.CART_ITEM) {
                // This overrides the layout's width so every cart banner takes the width passed to
                // the constructor.
                viewHolder.itemView.layoutParams.width = itemWidth
                val itemViewHolder = viewHolder as ItemViewHolder
                val context = itemViewHolder.nameText.context
                // A CART_ITEM entry must carry a configuration item; a null one throws here.
                val item = content().item!!
                when (item.type) {
                    ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE -> {
                        item as ConfigurationViewPart
                        itemViewHolder.nameText.text = item.name(ConfigurationViewItem.Usage.RECAP)
                        itemViewHolder.titleText.text = item.title()
                        itemViewHolder.titleText.visibility = View.VISIBLE
                        if (item.hasPhoto())
                            // Shades use GLIDE_SHADE_OPTION, which may be circle-cropped, and
                            // accessories use the uncropped options. For example, a SHADE with a
                            // photo loads its document through the shade options, while a SHADE
                            // without one shows placeholder_no_photo.
                            getRequestManager(context).load(item.photo().get().asDocument()).apply(if (item.type == ConfigurationViewType.SHADE) GLIDE_SHADE_OPTION else GLIDE_ACCESSORY_OPTION).into(itemViewHolder.image)
                        else
                            itemViewHolder.image.setImageResource(R.drawable.placeholder_no_photo)
                    }
                    ConfigurationViewType.ACCESSORY_CHOOSER -> {
                        item as ConfigurationViewAccessoryChooser
                        itemViewHolder.nameText.text = item.name(ConfigurationViewItem.Usage.RECAP)
                        itemViewHolder.titleText.text = item.title()
                        itemViewHolder.titleText.visibility = View.VISIBLE
                        if (item.hasPhoto())
                            getRequestManager(context).load(item.photo().get().asDocument()).apply(GLIDE_ACCESSORY_OPTION).into(itemViewHolder.image)
                        else
                            itemViewHolder.image.setImageResource(R.drawable.icon_accessory_chooser_default)
                    }
                    ConfigurationViewType.PRODUCT_CHOOSER -> {
                        item as ConfigurationViewProductChooser
                        itemViewHolder.nameText.text = item.name(ConfigurationViewItem.Usage.RECAP)
                        itemViewHolder.titleText.text = item.title()
                        itemViewHolder.titleText.visibility = View.VISIBLE
                        if (item.hasPhoto())
                            // Unlike the other branches, the product chooser photo goes to Glide
                            // as it is, without asDocument().
                            getRequestManager(context).load(item.photo().get()).apply(GLIDE_ACCESSORY_OPTION).into(itemViewHolder.image)
                        else
                            itemViewHolder.image.setImageResource(R.drawable.placeholder_no_photo)
                    }
                    ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> {
                        item as ConfigurationViewCategoryChooser
                        // Category choosers are named without the RECAP usage argument that the
                        // other types pass.
                        itemViewHolder.nameText.text = item.name()
                        itemViewHolder.titleText.text = item.title()
                        itemViewHolder.titleText.visibility = View.VISIBLE
                        if (item.hasPhoto())
                            getRequestManager(context).load(item.photo().get().asDocument()).apply(GLIDE_ACCESSORY_OPTION).into(itemViewHolder.image)
                        else
                            itemViewHolder.image.setImageResource(R.drawable.placeholder_no_photo)
                    }
                    else -> throw java.lang.IllegalArgumentException("Unsupported type " + item.type)
                }
                // The listener is replaced on every bind, so a recycled view acts on the item it
                // now shows.
                itemViewHolder.itemView.setOnClickListener(ConfigurationItemClickListener(item))
            }
        }

        /**
         * All five accepted configuration types share one banner layout. Any other type, or any
         * entry that is not CART_ITEM, throws before a view is inflated.
         */
        override fun getLayoutResInternal(): Int {
            val type = content().type
            when (type) {
                RecapItem.RecapItemType.CART_ITEM -> {
                    val item = content().item!!
                    when (item.type) {
                        ConfigurationViewType.ACCESSORY_CHOOSER, ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE_CATEGORY_CHOOSER, ConfigurationViewType.PRODUCT_CHOOSER, ConfigurationViewType.SHADE -> return R.layout.item_recap_banner_part
                        else -> throw IllegalArgumentException("Unsupported recap adapter item : " + item.type)
                    }
                }
                else -> throw IllegalArgumentException("Unsupported recap adapter item : $type")
            }
        }

    }
}
