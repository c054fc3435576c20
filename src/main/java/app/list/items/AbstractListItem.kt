/*
 * Wraps a comparable content value as a FlexibleAdapter item that is either a sized header or
 * footer spacer, or a content row. The type fixed at construction picks the layout, the holder
 * factory and the bind path. Spacers share fixed layouts and only have their size set. Content
 * rows go through the subclass's Internal hooks. Sorting puts headers first, footers last and
 * content rows in content order between them.
 */
package app.list.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import com.talrerel.osmose.android.maga.R

/**
 * Abstract implementation of the ListItem interface.
 * @param <RAW> Generic typing which has to implement Comparable<RAW>
 * @param <VH> Generic typing which has to extend eu.davidea.viewholders.FlexibleViewHolder
 */
abstract class AbstractListItem<RAW : Comparable<RAW>, VH : eu.davidea.viewholders.FlexibleViewHolder> private constructor(
    val itemType: ListItem.ItemType,
    val itemContent: RAW?,
    val itemSize: Int,
    val horizontalScroll: Boolean
) : eu.davidea.flexibleadapter.items.AbstractFlexibleItem<VH>(),
    ListItem<RAW, VH> {

    /**
     * Header/footer constructor: content stays null, and itemSize is the spacer's thickness in
     * pixels along the scroll direction.
     */
    constructor(isFooter: Boolean, itemSize: Int, horizontalScroll: Boolean) : this(
        if (isFooter) ListItem.ItemType.FOOTER else ListItem.ItemType.HEADER,
        null,
        itemSize,
        horizontalScroll
    )

    /**
     * Content rows get no spacer size and no horizontal flag, since bindViewHolder reads those
     * only for headers and footers.
     */
    constructor(content: RAW) : this(ListItem.ItemType.OTHER, content, 0, false)

    override fun getLayoutRes(): Int {
        return when (itemType) {
            ListItem.ItemType.FOOTER -> R.layout.utils_list_footer
            ListItem.ItemType.HEADER -> R.layout.utils_list_header
            ListItem.ItemType.OTHER -> getLayoutResInternal()
            else -> throw NoWhenBranchMatchedException()
        }
    }

    abstract fun getLayoutResInternal(): Int

    override fun content(): RAW {
        // Only content rows carry content, so calling this on a header or footer throws
        // NullPointerException.
        return itemContent!!
    }

    override fun type(): ListItem.ItemType {
        return itemType
    }

    abstract fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, view: View): VH
    abstract fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, view: View): VH
    override fun bindViewHolder(
        adapter: eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible<out RecyclerView.ViewHolder?>>,
        holder: VH,
        position: Int,
        payloads: List<Any>
    ) {
        val casted = holder
        when (itemType) {
            ListItem.ItemType.FOOTER, ListItem.ItemType.HEADER -> {
                // The spacer is sized only along the scroll axis and stretches across the other;
                // for example, itemSize 48 in a vertical list gives height 48 px and width
                // MATCH_PARENT.
                val p = casted.itemView.layoutParams
                if (horizontalScroll) {
                    p.height = RecyclerView.LayoutParams.MATCH_PARENT
                    p.width = itemSize
                } else {
                    p.height = itemSize
                    p.width = RecyclerView.LayoutParams.MATCH_PARENT
                }
                // Assigning the params back makes the view request a new layout, so the new size
                // takes effect.
                casted.itemView.layoutParams = p
            }
            ListItem.ItemType.OTHER -> bindViewHolderInternal(adapter, casted, position, payloads)
            else -> {}
        }
    }

    abstract fun bindViewHolderInternal(
        adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
        viewHolder: VH,
        position: Int,
        payloads: List<*>
    )

    override fun createViewHolder(
        view: View,
        adapter: eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible<out RecyclerView.ViewHolder?>>
    ): VH {
        return when (itemType) {
            // Headers and footers get the subclass's empty holder, since they have no content to
            // bind.
            ListItem.ItemType.FOOTER, ListItem.ItemType.HEADER -> createEmptyViewHolderInternal(adapter, view)
            ListItem.ItemType.OTHER -> createViewHolderInternal(adapter, view)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Headers sort before every other type and footers after it, while two items of the same
     * non-content type compare as 0. For example, HEADER vs OTHER gives -1, and OTHER vs FOOTER
     * gives -1 through the other-type branch.
     */
    override fun compareTo(other: ListItem<RAW, VH>): Int {
        var result = 0
        if (itemType == other.type()) {
            if (itemType == ListItem.ItemType.OTHER) {
                result = itemContent!!.compareTo(other.content())
            }
        } else if (itemType == ListItem.ItemType.HEADER) {
            result = -1
        } else if (itemType == ListItem.ItemType.FOOTER) {
            result = 1
        } else if (other.type() === ListItem.ItemType.HEADER) {
            result = 1
        } else if (other.type() === ListItem.ItemType.FOOTER) {
            result = -1
        }
        return result
    }

    /**
     * Identity is type, content and size, and horizontalScroll is ignored. Two headers of equal
     * size are therefore equal whatever their direction.
     */
    override fun equals(other: Any?): Boolean {
        try {
            if (other !is AbstractListItem<*, *>) {
                return false
            }
            if (!CommonUtils.equalsNullSafe(itemType, other.itemType)) {
                return false
            }
            return if (!CommonUtils.equalsNullSafe(itemContent, other.itemContent)) {
                false
            } else CommonUtils.equalsNullSafe(itemSize, other.itemSize)
        } catch (exception: ClassCastException) {
            return false
        }
    }

    /**
     * Combines the same three fields as equals, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        var result = 0
        result = CommonUtils.hashCombine(result, itemType)
        result = CommonUtils.hashCombine(result, itemContent)
        result = CommonUtils.hashCombine(result, itemSize)
        return result
    }

    /**
     * Items can be neither dragged nor swiped in the adapter.
     */
    init {
        isDraggable = false
        isSwipeable = false
    }
}
