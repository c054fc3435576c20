/*
 * Renders a furniture description page as a list of sections, where each item's FurnitureDescTabs
 * type picks both its layout and its view holder class. Items are made through the adapter's
 * factory methods, so each keeps a link to this adapter and can reach the provider given at
 * construction. At bind time the item passes the holder and its section descriptor to that
 * provider, which fills in the content. The holder classes look up their child views once, when
 * they are created, so the provider can write to those fields directly.
 */
package com.talrerel.osmose.android.adapters

import app.adapters.tabs.TabItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import app.list.HeaderFooterAdapter
import app.ui.list.expandable.ExpandableItem
import app.list.items.AbstractListItem
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import app.util.CommonUtils
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable
import java.lang.ref.WeakReference

class FurnitureDescriptionAdapter(
    context: Fragment,
    private val provider: FurnitureDescAdapterProvider
) : HeaderFooterAdapter<FurnitureDescriptionAdapter.FurnitureDescItem>() {
    /**
     * The fragment is held through a WeakReference, so this adapter does not keep it from being
     * garbage collected.
     */
    init {
        fragmentRef = WeakReference(context)
    }

    /**
     * Wraps a section descriptor in an item tied to this adapter; binding later reaches the
     * provider through that link.
     */
    fun contentItem(furnitureDescView: FurnitureDescViews) =
        FurnitureDescItem(this@FurnitureDescriptionAdapter, furnitureDescView)

    /** The controller lists the sections as tab items: type and place in the list. */
    fun contentItem(tab: TabItem) = contentItem(FurnitureDescViews(tab.type, tab.position))

    /**
     * The footer and header differ only in the flag passed to the item: true for the footer, false
     * for the header.
     */
    fun footer(height: Int) = FurnitureDescItem(this, true, height)
    fun header(height: Int) = FurnitureDescItem(this, false, height)


    /**
     * A section is identified by its type and its height value; when built from a TabItem, that
     * value holds the tab's position in the list.
     */
    class FurnitureDescViews internal constructor(val type: FurnitureDescTabs, val height: Int) :
        Comparable<FurnitureDescViews>, Serializable {

        // Ordering looks only at height, so sorting puts sections in list order: (DETAILS, 1)
        // against (ALBUM, 0) gives a positive result, and ALBUM comes first.
        override fun compareTo(other: FurnitureDescViews) =
            height.compareTo(other.height)

        override fun equals(other: Any?): Boolean {
            if (other !is FurnitureDescViews) {
                return false
            }
            return CommonUtils.equalsNullSafe(
                type,
                other.type
            ) &&
                    CommonUtils.equalsNullSafe(
                        height,
                        other.height
                    )
        }

        // The hash starts at 0 and folds in type and then height, the same two fields that equals
        // compares.
        override fun hashCode(): Int {
            var result = 0
            result = CommonUtils.hashCombine(
                result,
                type
            )
            return CommonUtils.hashCombine(
                result,
                height
            )
        }
    }

    class FurnitureDescItem : AbstractListItem<FurnitureDescViews, FlexibleViewHolder> {
        private val owner: FurnitureDescriptionAdapter

        internal constructor(
            owner: FurnitureDescriptionAdapter,
            isFooter: Boolean,
            height: Int
        ) : super(isFooter, height, false) {
            this.owner = owner
        }

        internal constructor(
            owner: FurnitureDescriptionAdapter,
            descView: FurnitureDescViews
        ) : super(descView) {
            this.owner = owner
        }

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // The provider does all the binding with this item's descriptor; payloads are not used
            // here, so any update rebinds the whole section.
            owner.provider.bind(holder, content())
        }

        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>, itemView: View
        ): FlexibleViewHolder = FurnitureDescItem.EmptyViewHolder(itemView, adapter, itemView, adapter)

        /**
         * Both this when and the one in getLayoutResInternal list every enum value with no else
         * branch, so a new FurnitureDescTabs value will not compile until it has a holder and a
         * layout. Each holder looks up ids that exist only in the layout chosen for the same type.
         */
        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>, itemView: View
        ): FlexibleViewHolder = when (content().type) {
            FurnitureDescTabs.ALBUM -> AlbumView(itemView, adapter)
            FurnitureDescTabs.DETAILS -> DetailsView(itemView, adapter)
            FurnitureDescTabs.DETAILS_MORE -> DetailsMoreInfoView(itemView, adapter)
            FurnitureDescTabs.FULL_DESC -> FullDescView(itemView, adapter)
            FurnitureDescTabs.DIVIDER -> DividerView(itemView, adapter)
        }

        override fun getLayoutResInternal(): Int =
            when (content().type) {
                FurnitureDescTabs.ALBUM -> R.layout.fragment_description_album
                FurnitureDescTabs.DETAILS -> R.layout.fragment_description_details
                FurnitureDescTabs.DETAILS_MORE -> R.layout.fragment_description_details_moreinfo
                FurnitureDescTabs.FULL_DESC -> R.layout.fragment_description_details_full_desc
                FurnitureDescTabs.DIVIDER -> R.layout.fragment_description_divider
            }

        private class EmptyViewHolder(
            view: View, adapter: FlexibleAdapter<*>,
            itemView: View, parentAdapter: FlexibleAdapter<*>
        ) : FlexibleViewHolder(itemView, parentAdapter, false)

    }
    class DividerView(view: View, adapter: FlexibleAdapter<*>) : ExpandableItem(view, adapter)

    /**
     * The holder passed to bind comes from createViewHolderInternal, so its concrete class follows
     * descView.type.
     */
    interface FurnitureDescAdapterProvider {
        fun bind(holder: FlexibleViewHolder, descView: FurnitureDescViews)
    }

    class AlbumView(view: View, adapter: FlexibleAdapter<*>) : ExpandableItem(view, adapter) {
        /**
         * The !! makes holder creation fail at once if the layout has no view with this id.
         */
        val recyclerView: RecyclerView = view.findViewById(R.id.fragment_description_album_recycler)!!

        init {
            // getDimensionPixelOffset gives whole pixels, so an image height of 200 and a padding
            // of 16 set the list height to 232.
            val imageHeight = view.resources.getDimensionPixelOffset(
                R.dimen.furniture_description_image_height
            )
            val insidePadding = view.resources.getDimensionPixelOffset(
                R.dimen.furniture_description_inside_padding
            )
            // Room for the image plus the inner padding above and below it
            recyclerView.layoutParams.height = insidePadding * 2 + imageHeight
        }
    }

    class DetailsView(view: View, adapter: FlexibleAdapter<*>) : ExpandableItem(view, adapter) {
        val nameView: TextView
        val indicativePriceView: View
        val priceView: TextView
        val ecotaxView: TextView
        val buttonsContainer1: LinearLayout
        val buttonsContainer2: LinearLayout

        init {
            nameView = view.findViewById(R.id.fragment_description_details_name)!!
            // The indicative price label gets its fixed text here, once per holder, instead of on
            // every bind.
            indicativePriceView = view.findViewById<TalrerelTextView>(R.id.fragment_description_details_indicative_price)!!.apply {
                text = AppUtils.getString(context, R.string.indicated_price)
            }
            priceView = view.findViewById(R.id.fragment_description_details_price)!!
            ecotaxView = view.findViewById(R.id.fragment_description_details_ecotax)!!
            buttonsContainer1 = view.findViewById(R.id.fragment_description_details_buttons_container_1)!!
            buttonsContainer2 = view.findViewById(R.id.fragment_description_details_buttons_container_2)!!
        }
    }

    class DetailsMoreInfoView(view: View, adapter: FlexibleAdapter<*>) : ExpandableItem(view, adapter) {
        val moreInfoContainer: ViewGroup
        val moreInfoContainer2: ViewGroup
        /**
         * This field is set at its declaration and the other two in init; both run in textual
         * order when the holder is built.
         */
        val middleView: View = view.findViewById(R.id.middle)!!

        init {
            moreInfoContainer = view.findViewById(R.id.fragment_description_details_moreinfo_container)!!
            moreInfoContainer2 = view.findViewById(R.id.fragment_description_details_moreinfo_container2)!!
        }
    }

    /**
     * Holds the collection name, the collection description and the item description views of the
     * full description section.
     */
    class FullDescView(view: View, adapter: FlexibleAdapter<*>) : ExpandableItem(view, adapter) {
        val collectionNameView: TextView
        val collectionDescriptionView: TextView
        val descriptionView: TextView

        init {
            collectionNameView = view.findViewById(R.id.fragment_description_details_collection_name)!!
            collectionDescriptionView = view.findViewById(R.id.fragment_description_details_collection_description)!!
            descriptionView = view.findViewById(R.id.fragment_description_details_description)!!
        }
    }
}
