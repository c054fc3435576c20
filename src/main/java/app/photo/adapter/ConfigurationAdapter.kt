/*
 * Shows configurations as list rows, each with the furniture name, total price, an optional
 * checkbox and a photo. Taps never select a row: canSelectItem hands each tap to every registered
 * click listener instead. Each bind puts a fresh checked-change listener on the reused checkbox,
 * tied to the row being shown. Glide request options are built once per PhotoStyle in a shared
 * map, and the fragment is held only by a weak reference.
 */
package app.photo.adapter

import androidx.fragment.app.Fragment
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.ui.callbacks.ConfigurationClickListener
import app.ui.callbacks.ConfigurationToggleListener
import app.ui.util.ResourceUtils
import app.ui.util.ViewUtils
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.list.items.ListItem
import app.ui.list.expandable.ExpandableItem
import app.util.PhotoStyle
import app.util.AppUtils
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.lang.ref.WeakReference

class ConfigurationAdapter(fragment: Fragment, private val photoStyle: PhotoStyle, private val checkboxEnabled: Boolean) : HeaderFooterAdapter<ConfigurationAdapter.ConfigurationItem>() {

    /**
     * Being sets, these ignore a listener that is already registered, so adding the same one twice
     * notifies it only once per tap.
     */
    internal val listeners = HashSet<ConfigurationClickListener>()
    internal val checkListeners = HashSet<ConfigurationToggleListener>()

    init {
        fragmentRef = WeakReference(fragment)
    }

    /**
     * Returning false means the adapter never marks a row selected. HashSet gives no fixed order,
     * so listeners may be called in any order.
     */
    override fun canSelectItem(item: ConfigurationItem, position: Int): Boolean {
        for (listener in listeners) {
            listener.onConfigurationClicked(item.content(), position)
        }
        return false
    }


    fun contentItem(configuration: Configuration, checked: Boolean): ConfigurationItem = ConfigurationItem(configuration, checked)

    /**
     * checked lives on the item rather than the holder, so the state survives recycling and is
     * copied into the checkbox on each bind.
     */
    inner class ConfigurationItem(configuration: Configuration, var checked: Boolean) : AbstractListItem<Configuration, eu.davidea.viewholders.FlexibleViewHolder>(configuration) {
        /** The adapter the row belongs to. */
        internal val adapter: ConfigurationAdapter
            get() = this@ConfigurationAdapter

        override fun bindViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, holder: eu.davidea.viewholders.FlexibleViewHolder, position: Int, payloads: List<*>) {

            // The cast holds because both holder factories below always build a ViewHolder.
            with(holder as ViewHolder) {
                val context = itemView.context

                // Config name
                nameView!!.text = if (content().hasFurniture()) content().furniture().name() else ""

                // Config price
                val priceValue = content().prices().totalAsString()
                // INVISIBLE rather than GONE keeps the price's space, so rows with and without a
                // price line up the same way.
                priceView!!.visibility = if (priceValue != null) View.VISIBLE else View.INVISIBLE
                priceView.text = priceValue

                // Checkbox
                checkBox!!.setOnCheckedChangeListener(null)
                // The listener was cleared just before this so that setting the state does not
                // fire a listener left over from the item this reused holder showed before.
                checkBox.isChecked = checked
                // A new listener is made on every bind, so checkbox changes always reach the item
                // now on screen.
                val feedbackListener = TouchFeedbackListener(this@ConfigurationItem)
                checkBox.setOnCheckedChangeListener(feedbackListener)

                // Photo, or a placeholder when the configuration has no furniture photo
                val photoOptional = if (content().hasFurniture()) content().furniture(true).mainPhoto() else Optional.absent()
                // The no-photo branch sets the background colour and placeholder directly and
                // starts no image load.
                if (photoOptional.isPresent) {
                    imageView!!.apply {
                        ViewUtils.setBackground(this, null)
                        // The lookup cannot be null, because the map holds an entry for every
                        // PhotoStyle value.
                        val request = getRequestManager(context)
                                .load(photoOptional.get() as String)
                                .apply(photoOptionsByStyle[photoStyle]!!)
                        set(AppUtils.applyPhotoStyle(request, this, photoStyle))
                    }
                } else {
                    imageView!!.apply {
                        setBackgroundColor(ResourceUtils.getColor(context, R.color.background))
                        setImageResource(R.drawable.placeholder_no_photo)
                    }
                }
            }
        }

        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, view: View): eu.davidea.viewholders.FlexibleViewHolder = ViewHolder(view, adapter, checkboxEnabled)

        override fun getLayoutResInternal(): Int = R.layout.item_configuration


        override fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, view: View): eu.davidea.viewholders.FlexibleViewHolder = ViewHolder(view, adapter, checkboxEnabled)
    }

    class ViewHolder(view: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, checkboxEnabled: Boolean) : ExpandableItem(view, adapter) {
        val nameView: TextView? = view.findViewById(R.id.item_configuration_name)
        val priceView: TextView? = view.findViewById(R.id.item_configuration_price)
        val imageView: TalrerelImageView? = view.findViewById(R.id.item_configuration_image)
        /**
         * When checkboxes are disabled the box is GONE, so it takes no space in the row.
         */
        val checkBox: CheckBox? = view.findViewById<CheckBox>(R.id.item_configuration_checkbox)?.apply {
            visibility = if (checkboxEnabled) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * Built once for the class. Each style's options shrink loaded images by
         * lowHeapMultiplier, show a placeholder while loading and an error drawable if the load
         * fails.
         */
        private val photoOptionsByStyle = HashMap<PhotoStyle, RequestOptions>().apply {
            PhotoStyle.values().forEach {
                put(it, AppUtils.requestOptionsOf(it).sizeMultiplier(ResourceUtils.lowHeapMultiplier)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error))
            }
        }
    }
}
