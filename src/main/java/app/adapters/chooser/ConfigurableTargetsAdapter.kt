/*
 * Shows configurable targets as list items, each wrapped in a ConfigurableTargetItem that chooses
 * its view holder and binds the target's name and optional photo. Clicks go from the base
 * adapter's click hook to every registered listener, along with the item's target and position.
 * Each item keeps an ItemState holding its photo configurer across rebinds, and drops it when its
 * position is found in the inherited changedPositions set. The companion builds Glide request
 * options ahead of time for every PhotoStyle.
 */
package app.adapters.chooser

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.interfaces.objects.OnConfigurableTargetClickedListener
import com.talrerel.osmose.android.maga.R
import app.list.HeaderFooterAdapter
import app.ui.list.expandable.ExpandableItem
import app.list.items.AbstractListItem
import app.list.BaseItem
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget
import app.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

class ConfigurableTargetsAdapter(context: Fragment) :
    HeaderFooterAdapter<BaseItem<ConfigurableTarget<*>, out FlexibleViewHolder>>() {

    init {
        // A WeakReference does not stop the fragment from being garbage collected while the
        // adapter is still alive.
        fragmentRef = WeakReference(context)
    }

    /**
     * mutableSetOf gives an insertion-ordered set, so a listener added twice is notified once, in
     * the order it was first added.
     */
    val listeners: MutableSet<OnConfigurableTargetClickedListener> = mutableSetOf()

    override fun onItemClickInternal(
        item: BaseItem<ConfigurableTarget<*>, out FlexibleViewHolder>,
        position: Int
    ): Boolean {
        // Each listener gets the item's content and the clicked position; the false result goes
        // back to the base adapter's click handling.
        listeners.forEach {
            it.onTargetClicked(item.content(), position)
        }
        return false
    }

    internal val photoStyle = PhotoStyle.FIT_CENTER

    /**
     * Caches the photo loader per item, so repeated binds reuse it until the item's position is
     * marked as changed.
     */
    private class ItemState {
        var photoConfigurer: ((TalrerelImageView) -> Unit)? = null
    }

    private open class ViewHolder(itemView: View, adapter: FlexibleAdapter<*>) :
        ExpandableItem(itemView, adapter, false)

    private class TargetViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<*>
    ) : ViewHolder(applyItemSize(itemView), adapter) {

        /**
         * The lookup runs once, on first access; the !! throws if the inflated layout has no
         * item_title view.
         */
        val title by lazy {
            itemView.findViewById<TalrerelTextView>(R.id.item_title)!!
        }

        val photo by lazy {
            itemView.findViewById<TalrerelImageView>(R.id.item_photo)!!
        }

        private companion object {
            /**
             * Runs before the superclass constructor, because its result is the constructor
             * argument. The view must already have layout params; height fills the parent and
             * width is fixed to the part_chooser_item_size dimension in pixels.
             */
            fun applyItemSize(view: View): View {
                view.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size).also {
                    view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    view.layoutParams.width = it
                }
                return view
            }
        }
    }

    internal inner class ConfigurableTargetItem(target: ConfigurableTarget<*>) :
        AbstractListItem<ConfigurableTarget<*>, FlexibleViewHolder>(target) {

        /** The adapter that holds this item. */
        val adapter: ConfigurableTargetsAdapter
            get() = this@ConfigurableTargetsAdapter

        private var itemState: ItemState? = null

        override fun getLayoutResInternal(): Int {
            return R.layout.item_part_chooser_configurable_target
        }

        /**
         * Holders made here are plain ViewHolders, and binding one reaches the exception in the
         * else branch below.
         */
        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): FlexibleViewHolder =
            ViewHolder(itemView, adapter)

        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): FlexibleViewHolder =
            TargetViewHolder(itemView, adapter)

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            val targetViewHolder = holder as ViewHolder
            // remove returns true only when this position was pending, and it clears the mark, so
            // the next bind keeps the new state.
            val hasChanged: Boolean = changedPositions.remove(position)
            if (hasChanged) {
                itemState = null
            }
            when (targetViewHolder) {
                is TargetViewHolder -> {
                    val target = content()
                    // Built only when there is no cached state, for example on the first bind or
                    // after a change reset it to null.
                    val state = itemState ?: run {
                        ItemState().apply {
                            photoConfigurer = TargetPhotoLoader(
                                item = this@ConfigurableTargetItem,
                                target = target
                            )
                        }.also { itemState = it }
                    }
                    targetViewHolder.title.text = content().name()
                    val photo = content().photo()
                    (targetViewHolder.title.layoutParams as RelativeLayout.LayoutParams).also {
                        // Both rules are set or cleared in each branch because holders are
                        // recycled; otherwise a title centred for a photo-less target would stay
                        // centred on a later target that has a photo.
                        if (photo != null) {
                            targetViewHolder.photo.visibility = View.VISIBLE
                            it.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            it.removeRule(RelativeLayout.CENTER_IN_PARENT)
                            // The !! cannot fail, because every ItemState created above gets its
                            // configurer at construction.
                            state.photoConfigurer!!.invoke(targetViewHolder.photo)
                        } else {
                            it.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            it.addRule(RelativeLayout.CENTER_IN_PARENT)
                            targetViewHolder.photo.visibility = View.GONE
                        }
                    }
                }
                else -> {
                    throw IllegalArgumentException("Unsupported view holder")
                }
            }
        }
    }

    /**
     * sizeMultiplier 0.75 makes Glide load at three quarters of the target size, so a 400-pixel
     * view decodes a 300-pixel image.
     */
    internal companion object {
        // Base request options for each photo style, with placeholder and error images
        @Suppress("USELESS_CAST")
        val glideOptions: Map<PhotoStyle, RequestOptions> = PhotoStyle.values().associate {
            (
                AppUtils.requestOptionsOf(it)
                    .sizeMultiplier(0.75F)
                    .placeholder(R.drawable.placeholder_no_photo) as RequestOptions
                ).error(
                    R.drawable.placeholder_photo_error
                ).let { glideRequest ->
                return@associate it to glideRequest
            }
        }

        /**
         * Plain FIT_CENTER options, without the size multiplier, placeholder or error image used
         * in glideOptions.
         */
        @Suppress("USELESS_CAST")
        val defaultOptions = AppUtils.requestOptionsOf(
            PhotoStyle.FIT_CENTER
        ) as RequestOptions
    }
}
