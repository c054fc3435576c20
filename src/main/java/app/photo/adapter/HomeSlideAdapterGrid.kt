/*
 * Lists home slides as grid rows, with optional header rows, and reports row clicks to registered
 * listeners. Rows are built with header() or contentItem(). Each HomeSlideItem picks the
 * item_slide layout, creates a ViewHolder and loads the slide photo through Glide with the shared
 * GLIDE_OPTIONS. Clicks reach onItemClickInternal, which passes the clicked slide and its position
 * to every listener in mListeners. The fragment is held only through a weak reference, so the
 * adapter does not keep it alive.
 */
package app.photo.adapter

import android.view.View
import androidx.fragment.app.Fragment
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.ui.callbacks.HomeSlideListener
import app.ui.list.expandable.ExpandableItem
import app.ui.util.ResourceUtils
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import java.lang.ref.WeakReference

class HomeSlideAdapterGrid(context: Fragment) : HeaderFooterAdapter<HomeSlideAdapterGrid.HomeSlideItem>() {
    /**
     * Registered click listeners. Because this is a hash set, adding the same listener twice keeps
     * a single entry, and the order in which listeners are notified is not defined.
     */
    val mListeners = hashSetOf<HomeSlideListener>()

    init {
        fragmentRef = WeakReference(context)
    }

    companion object {
        /**
         * Shared by every slide row. Images are scaled by the low-heap multiplier, decoded as
         * RGB_565 (two bytes per pixel instead of four) and center-cropped, and a failed load
         * shows the error drawable.
         */
        @JvmField
        val GLIDE_OPTIONS: RequestOptions = RequestOptions()
            .sizeMultiplier(ResourceUtils.lowHeapMultiplier)
            .format(DecodeFormat.PREFER_RGB_565)
            .centerCrop()
            .error(R.drawable.placeholder_photo_error)
    }

    /* Adapter */

    fun header(height: Int): HomeSlideItem {
        return HomeSlideItem(true, height)
    }

    fun contentItem(slide: HomeSlide): HomeSlideItem {
        return HomeSlideItem(slide)
    }

    override fun onItemClickInternal(item: HomeSlideItem, position: Int): Boolean {
        for (listener in mListeners) {
            listener.onSlideClicked(item.content(), position)
        }
        return false
    }

    /* Items */

    inner class HomeSlideItem : AbstractListItem<HomeSlide, eu.davidea.viewholders.FlexibleViewHolder> {
        constructor(isHeader: Boolean, height: Int) : super(isHeader, height, false)

        constructor(slide: HomeSlide) : super(slide)

        override
        fun getLayoutResInternal(): Int {
            return R.layout.item_slide
        }

        override
        fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            return ViewHolder(itemView, adapter, false)
        }

        override
        fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            return ViewHolder(
                itemView,
                adapter,
                true
            )
        }

        override
        fun bindViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, viewHolder: eu.davidea.viewholders.FlexibleViewHolder, position: Int, payloads: List<*>) {
            val holder = viewHolder as ViewHolder
            if (content().photo().isPresent && content().photo().get().url() != null) {
                holder.photo!!.set(
                    getRequestManager(holder.photo.context)
                        .load(content().photo().get().asDocument())
                        .apply(GLIDE_OPTIONS)
                )
            } else {
                holder.photo!!.setBackgroundColor(ResourceUtils.getColor(
                    holder.photo.context,
                    R.color.background
                )
                )
                // Holders are recycled, so the bitmap must be cleared here. Without this, a slide
                // that has no photo would still show the image of the slide bound before it.
                holder.photo.setImageBitmap(null)
            }

        }
    }

    /* ViewHolders */

    class ViewHolder(itemView: View,
                     adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
                     isEmpty: Boolean) : ExpandableItem(itemView, adapter) {
        internal val photo: TalrerelImageView? = itemView.findViewById(R.id.item_slide_photo)

        init {
            // Content holders get the fixed slide height from resources. Empty holders keep
            // whatever height their layout already has.
            if (!isEmpty) {
                itemView.layoutParams.height = itemView.resources
                    .getDimensionPixelOffset(R.dimen.homeslides_recyclers_item_height)
            }
        }
    }


}
