/*
 * Adapts a comparable content value into a sectionable FlexibleAdapter item that is either a sized
 * header or footer spacer, or a content row attached to a section header H. The item type picks
 * the layout, the holder factory and the bind path. Spacers use shared layouts and are only
 * resized, while content rows go through the subclass's Internal hooks. Sorting puts headers
 * first, footers last and content rows in content order between them. Header and footer items are
 * built with no section header.
 */
package app.list.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import com.talrerel.osmose.android.maga.R
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Abstract Implementation of the ListItem interface
 * [RAW] Generic Type for the represented content
 * [VH] Generic Type for the associated view holder
 * [H] Generic type for the associated handler
 *
 */
abstract class GenericListItem<RAW : Comparable<RAW>, VH : FlexibleViewHolder, H : IHeader<*>>(
    val type: ListItem.ItemType,
    var content: RAW?,
    handler: H?,
    val specialItemSize: Int,
    val isHorizontalScroll: Boolean = false
) : AbstractSectionableItem<VH, H>(handler),
    ListItem<RAW, VH> {
    /**
     * Constructor for HEADER / FOOTER Items
     * @param isFooter mode of object, FOOTER if <true> else HEADER
     * @param specialItemSize size of object in pixels
     * @param isHorizontalScroll defines the direction to which the width/ height are applied on layout params
     */
    constructor(
        isFooter: Boolean, specialItemSize: Int,
        isHorizontalScroll: Boolean = false
    ) : this(
        if (isFooter) ListItem.ItemType.FOOTER else ListItem.ItemType.HEADER,
        null,
        null, specialItemSize,
        isHorizontalScroll
    )

    override fun content(): RAW {
        // Header and footer constructors leave content null, so this throws NullPointerException
        // on them. It also throws for a content row whose mutable content was set to null.
        return content!!
    }

    override fun type(): ListItem.ItemType {
        return type
    }

    override fun getLayoutRes(): Int {
        return when (type) {
            ListItem.ItemType.FOOTER -> R.layout.utils_list_footer
            ListItem.ItemType.HEADER -> R.layout.utils_list_header
            ListItem.ItemType.OTHER -> getLayoutResInternal()
            else -> throw NoWhenBranchMatchedException()
        }
    }

    abstract fun getLayoutResInternal(): Int
    abstract fun createViewHolderInternal(
        adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
        view: View
    ): VH

    /**
     * Builds the holder for headers and footers, which show no content and are only resized in
     * bindViewHolder.
     */
    abstract fun createEmptyViewHolderInternal(
        adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
        view: View
    ): VH

    abstract fun bindViewHolderInternal(
        adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
        viewHolder: VH,
        position: Int,
        payloads: List<*>
    )

    override fun bindViewHolder(
        adapter: eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible<out RecyclerView.ViewHolder?>>,
        holder: VH,
        position: Int,
        payloads: List<Any>
    ) {
        when (type) {
            ListItem.ItemType.FOOTER, ListItem.ItemType.HEADER -> {
                // Spacer size applies along the scroll axis only; for example, with
                // isHorizontalScroll true and specialItemSize 32, the width becomes 32 px and the
                // height MATCH_PARENT.
                val p = holder.itemView.layoutParams
                if (isHorizontalScroll) {
                    p.height = RecyclerView.LayoutParams.MATCH_PARENT
                    p.width = specialItemSize
                } else {
                    p.height = specialItemSize
                    p.width = RecyclerView.LayoutParams.MATCH_PARENT
                }
                // Setting the params back triggers a relayout, so the new size is applied.
                holder.itemView.layoutParams = p
            }
            ListItem.ItemType.OTHER -> bindViewHolderInternal(
                adapter,
                holder,
                position,
                payloads
            )
            else -> {}
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible<out RecyclerView.ViewHolder?>>
    ): VH {
        return when (type) {
            ListItem.ItemType.FOOTER, ListItem.ItemType.HEADER -> createEmptyViewHolderInternal(
                adapter,
                view
            )
            ListItem.ItemType.OTHER -> createViewHolderInternal(adapter, view)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Items of the same type return 0, unless both are content rows, which compare by content.
     * Otherwise a header always sorts first and a footer always sorts last; for example, FOOTER vs
     * HEADER gives 1 from this item's own type.
     */
    override fun compareTo(other: ListItem<RAW, VH>): Int {
        if (type == other.type()) {
            var result = 0
            if (type == ListItem.ItemType.OTHER) {
                result = content!!.compareTo(other.content())
            }
            return result
        } else if (type == ListItem.ItemType.HEADER) {
            return -1
        } else if (type == ListItem.ItemType.FOOTER) {
            return 1
        } else if (other.type() === ListItem.ItemType.HEADER) {
            return 1
        } else if (other.type() === ListItem.ItemType.FOOTER) {
            return -1
        }
        return 0
    }

    /**
     * Identity is type and content only; specialItemSize, isHorizontalScroll and the section
     * header are ignored. As a result, any two headers are equal, as are any two footers.
     */
    override fun equals(other: Any?): Boolean {
        return try {
            if (other !is GenericListItem<*, *, *>) {
                false
            } else if (!CommonUtils.equalsNullSafe(type, other.type)) {
                false
            } else CommonUtils.equalsNullSafe(content, other.content)
        } catch (exception: ClassCastException) {
            false
        }
    }

    /**
     * Hashes the same two fields as equals. Because content is a var, reassigning it changes the
     * hash of an item already stored in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = 0
        result = CommonUtils.hashCombine(result, type)
        result = CommonUtils.hashCombine(result, content)
        return result
    }

    /**
     * Constructor for object of type OTHER, as those items need content
     * @param content content
     * @param handler associated handler
     */
    constructor(content: RAW, handler: H?) : this(
        ListItem.ItemType.OTHER,
        content,
        handler, 0
    )
}
