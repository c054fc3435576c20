/*
 * Shows photos in a RecyclerView, each as an item that loads a cached file path into an image
 * view. The adapter holds display settings: scale style, bitmap quality, tint config, item size,
 * orientation and touch feedback. Each PhotoItem reads these from its owner when it creates and
 * binds its view holder. Clicks go to every registered LabelListener with the photo path and
 * position. Image request options are built once per PhotoStyle in the companion object and reused
 * on every bind, with only the decode format varied per call.
 */
package com.talrerel.osmose.android.adapters

import android.graphics.Bitmap
import android.util.Pair
import android.view.View
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.util.AppUtils
import app.ui.callbacks.LabelListener
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import eu.davidea.viewholders.FlexibleViewHolder
import com.talrerel.osmose.android.maga.R
import app.ui.util.ResourceUtils
import app.ui.util.ViewUtils
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.ui.widgets.TintedView
import app.download.DocumentFiles
import com.talrerel.osmose.core.model.objects.server.Photo
import app.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.lang.ref.WeakReference

/**
 * Photo adapter used to show only pictures in a recyclerview
 */
class SimplePhotoAdapterRecycler(context: Fragment, private val elevation: Float) : HeaderFooterAdapter<SimplePhotoAdapterRecycler.PhotoItem>() {
    /**
     * Each click reaches every listener in this set; adding the same listener twice still yields
     * one call.
     */
    val listeners = HashSet<LabelListener>()
    var scaleType = PhotoStyle.FIT_CENTER
    var quality = Bitmap.Config.RGB_565
    var imageStyle: ViewUtils.TintedViewConfig? = null
    /**
     * Zero or less leaves layout params untouched; a positive value fixes the width when
     * horizontal, the height otherwise.
     */
    var itemSize = 0
    var isTouchFeedback = true
    var isHorizontal = false


    init {
        // The adapter does not keep the fragment alive through this weak reference.
        fragmentRef = WeakReference(context)
    }

    fun contentItem(index: Int, photo: Photo): PhotoItem {
        // The index becomes the pair's identity for equality and ordering; the !! throws if no
        // cache path is found for the photo's document.
        return PhotoItem(this, PhotoPair(index, DocumentFiles.cachePath(photo.asDocument())!!))
    }

    override fun onItemClickInternal(item: PhotoItem, position: Int): Boolean {
        for (listener in listeners) {
            listener.onLabelClicked(item.content().second, position)
        }
        return false
    }

    private fun useElevation(): Boolean {
        // An elevation of 0.5f picks the flat layout, while 1f picks the CardView layout.
        return elevation > 0.5f
    }

    /**
     * Equality, hashing and ordering use only the index, so two pairs with the same index but
     * different paths count as equal. The index must be non-null for compareTo and hashCode.
     */
    class PhotoPair(first: Int?, second: String) : Pair<Int?, String>(first, second), Comparable<PhotoPair> {
        override fun compareTo(other: PhotoPair): Int {
            return when {
                this.first!! < other.first!! -> -1
                this.first == other.first -> 0
                else -> 1
            }
        }

        override fun equals(other: Any?): Boolean {
            // The exact-class check means a subclass instance never equals a PhotoPair.
            return other != null && other.javaClass == PhotoPair::class.java && this.first == (other as PhotoPair).first
        }

        override fun hashCode(): Int {
            // The index itself serves as the hash, which matches equals since both use only the
            // index.
            return this.first!!
        }
    }

    class PhotoItem(private val owner: SimplePhotoAdapterRecycler, photoPair: PhotoPair) : AbstractListItem<PhotoPair, FlexibleViewHolder>(photoPair) {
        override fun getLayoutResInternal(): Int =
            if (owner.useElevation()) {
                R.layout.item_simple_photo_elevation
            } else {
                R.layout.item_simple_photo_noelevation
            }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): eu.davidea.viewholders.FlexibleViewHolder {
            val withElevation = owner.useElevation()

            val holder = owner.ViewHolder(view, adapter)
            if (withElevation) {
                (view as CardView).cardElevation = owner.elevation
            }

            owner.imageStyle?.let { viewUtils ->
                val offset = viewUtils.strokeWidth * 4
                view.setPadding(offset, offset, offset, offset)

                if (view is TintedView) {
                    ViewUtils.applyTintedConfig(view, viewUtils)
                }
            }

            return holder
        }

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, listEmptyView: View): eu.davidea.viewholders.FlexibleViewHolder {
            return owner.ViewHolder(listEmptyView, adapter)
        }

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: eu.davidea.viewholders.FlexibleViewHolder, position: Int, payloads: List<*>) {
            val viewHolder = holder as ViewHolder
            val item = content()


            if (owner.isTouchFeedback) {
                viewHolder.touchFeedback.visibility = View.VISIBLE
            } else {
                viewHolder.touchFeedback.visibility = View.GONE
            }


            if (owner.itemSize > 0) {
                val layoutParam = viewHolder.itemView.layoutParams

                if (owner.isHorizontal)
                    layoutParam.width = owner.itemSize
                else
                    layoutParam.height = owner.itemSize

                // Assigning the params back, not just mutating them, makes the view request a new
                // layout.
                viewHolder.itemView.layoutParams = layoutParam
            }

            val img = viewHolder.photo
            // The map holds an entry for every PhotoStyle, so the lookup is never null. Only
            // RGB_565 decodes as RGB_565; any other config prefers ARGB_8888.
            val quality = owner.getRequestManager(img.context).load(item.second).apply(optionsByScale[owner.scaleType]!!.format(if (owner.quality == Bitmap.Config.RGB_565) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888))

            img.set(quality)
        }
    }

    inner class ViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(itemView, adapter) {
        /**
         * Each lookup runs once per holder on first access; the !! throws if the layout lacks the
         * id.
         */
        internal val photo: TalrerelImageView by lazy {
            itemView.findViewById<TalrerelImageView>(
                R.id.item_simple_photo_photo
            )!!
        }

        internal val touchFeedback: View by lazy {
            itemView.findViewById<View>(R.id.item_selection)!!
        }
    }

    companion object {
        private val optionsByScale = HashMap<PhotoStyle, RequestOptions>()

        init {
            // Runs once when the class loads, giving every style a placeholder and a low-heap size
            // multiplier.
            for (scale in PhotoStyle.values()) {
                optionsByScale[scale] = AppUtils.requestOptionsOf(scale)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .sizeMultiplier(ResourceUtils.lowHeapMultiplier)
            }
        }
    }
}
