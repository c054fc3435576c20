/*
 * Provides the shared base for chooser list adapters whose items wrap a comparable section value
 * of type T. The constructor stores the hosting fragment in the inherited fragmentRef, and the
 * adapter keeps a photoStyle and the list orientation. Item classes use a fixed category layout,
 * while view holders size themselves from one dimension resource depending on orientation. A
 * companion table built once holds Glide request options for every PhotoStyle value, so lookups by
 * style can find an entry.
 */
package app.adapters.chooser

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.list.BaseItem
import app.ui.list.expandable.ExpandableItem
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

abstract class ChooserNavigationBaseAdapter<T : Comparable<T>> internal constructor(
    context: Fragment,
    internal val isHorizontal: Boolean
) : HeaderFooterAdapter<BaseItem<T, out FlexibleViewHolder>>() {

    init {
        // A WeakReference does not keep the fragment from being garbage collected, so code reading
        // fragmentRef must handle a cleared reference.
        fragmentRef = WeakReference(context)
    }

    /**
     * Serves as the key for style-specific Glide options; it defaults to FIT_CENTER until changed.
     */
    internal var photoStyle = PhotoStyle.FIT_CENTER

    abstract class BaseViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<*>
    ) :
        ExpandableItem(itemView, adapter, false)

    /**
     * Both constructors only forward to AbstractListItem, and every subclass inflates
     * item_part_chooser_category unless it overrides the layout again.
     */
    abstract inner class ChooserItem<VIEWHOLDER : ViewHolder> : AbstractListItem<T, VIEWHOLDER> {
        constructor(flag: Boolean, value: Int, otherFlag: Boolean) : super(flag, value, otherFlag)

        constructor(chooserSection: T) : super(chooserSection)

        override fun getLayoutResInternal(): Int = R.layout.item_part_chooser_category
    }

    class EmptyViewHolder(itemView: View, adapter: FlexibleAdapter<*>) :
        BaseViewHolder(itemView, adapter)

    abstract class ViewHolder(itemView: View, adapter: FlexibleAdapter<*>, isHorizontal: Boolean) :
        BaseViewHolder(itemView, adapter) {

        /**
         * The !! makes a layout without this id fail with a NullPointerException when the holder
         * is built, not later during binding.
         */
        val title: TextView = itemView.findViewById(R.id.item_part_chooser_title)!!

        @JvmField
        val photo: TalrerelImageView = itemView.findViewById(R.id.item_chooser_photo)!!

        init {
            // Horizontal lists use a fixed item width, vertical lists a fixed item height
            with(itemView.resources) {
                // For example, a 120px dimension gives horizontal items a width of 120px and
                // parent height, and vertical items a height of 120px and parent width.
                getDimensionPixelOffset(R.dimen.part_chooser_item_size).let { size ->
                    when {
                        isHorizontal -> with(itemView) {
                            layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT
                            layoutParams.width = size
                        }
                        else -> with(itemView) {
                            layoutParams.height = size
                            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The map is filled once per PhotoStyle value when the companion is initialized, and every
         * entry loads at 0.75 of the target size with the no-photo placeholder and the error
         * drawable.
         */
        val glideOptions: MutableMap<PhotoStyle, RequestOptions> = HashMap()

        init {
            PhotoStyle.values().forEach { glideOptions[it] = AppUtils.requestOptionsOf(it)
                .sizeMultiplier(0.75f)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
