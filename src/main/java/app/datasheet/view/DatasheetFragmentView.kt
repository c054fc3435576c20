/*
 * Wraps the furniture datasheet screen: it looks up its recycler and photo views lazily, moves the
 * top photo as the page scrolls, and fills containers with label/value detail rows. Rows come from
 * a nested pool holding one list of inflated holders per row type. bindViews must run before any
 * row is added, and free empties the pool again. A row's holder travels with its view through the
 * tag, which is how releaseView returns it to the right list.
 */
package app.datasheet.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter
import app.ui.widgets.BaseScreen
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import java.util.ArrayList
import java.util.HashMap

class DatasheetFragmentView(root: View) : BaseScreen(root) {
    val recycler: RecyclerView by lazy {
        root.findViewById<RecyclerView>(R.id.fragment_description_recycler)!!
    }
    val topPhoto: TalrerelImageView by lazy {
        root.findViewById<TalrerelImageView>(R.id.fragment_description_photo)!!
    }
    val backgroundPhoto: TalrerelImageView by lazy {
        root.findViewById<TalrerelImageView>(R.id.fragment_description_background)!!
    }
    private val mViewPool: MoreInfoViewPool = MoreInfoViewPool()
    internal val viewPool: MoreInfoViewPool
        get() = mViewPool

    /**
     * Gives the pool its inflation context and an empty list for each row type. getHolder's !!
     * fails on a type with no list, so this must run before any row is added and again after free.
     */
    override fun bindViews(savedState: Bundle?) {
        mViewPool.context = root.context
        for (value in MoreInfoViewPool.DetailsType.values()) mViewPool
            .pooledViews
            .put(value, ArrayList())
    }

    // Moves the top photo up at half the scroll speed, never below its resting position
    fun scrollChanged(scrollY: Int) {
        if (topPhoto.visibility == View.GONE) return
        // scrollY is treated as a delta. From 0, a scroll of 30 gives -15; a following scroll of
        // -100 gives 35, which is clamped to 0.
        topPhoto.translationY = (topPhoto.translationY - scrollY / 2f)
            .coerceAtMost(0f)
    }

    /**
     * This removes the per-type lists themselves, not only their holders, so the pool cannot be
     * used again until bindViews runs.
     */
    override fun free() {
        mViewPool.context = null
        mViewPool.pooledViews.clear()
    }

    /**
     * Only two-column mode splits items. With middle 3, item 3 stays in the first container and
     * item 4 goes to the second.
     */
    fun getContainer(
        holder: FurnitureDescriptionAdapter.DetailsMoreInfoView,
        twoColumns: Boolean,
        middle: Int,
        currentItem: Int
    ): ViewGroup =
        if (twoColumns && currentItem > middle) holder.moreInfoContainer2 else holder.moreInfoContainer

    /**
     * With maxOnLine 4, items up to 4 use the first container and item 5 onward the second.
     */
    fun getContainer(
        holder: FurnitureDescriptionAdapter.DetailsView,
        maxOnLine: Int,
        currentItem: Int
    ): ViewGroup =
        if (currentItem > maxOnLine) holder.buttonsContainer2 else holder.buttonsContainer1

    private fun addDetailWithoutIcon(
        container: ViewGroup,
        label: String,
        value: Optional<String>,
        isNumeric: Boolean
    ) {
        // Optional.get throws when the value is absent, so callers must pass a present value; 0 is
        // passed as the icon id.
        addDetailWithResIcon(container, label, 0, value.get(), isNumeric)
    }

    // The datasheet lists size, colours, materials and parcel count this way: the value in the
    // general or numeric font, with no icon.
    fun addDetailWithFont(
        container: ViewGroup,
        label: String,
        value: Optional<String>,
        isNumeric: Boolean
    ) = addDetailWithoutIcon(container, label, value, isNumeric)

    fun addDetailWithResIcon(
        container: ViewGroup,
        label: String,
        icon: Int,
        value: String,
        isNumeric: Boolean
    ) {
        // A reused holder keeps its old content, so the label, drawable, font and value are all
        // set again below.
        val viewHolder = mViewPool.getHolder(container, MoreInfoViewPool.DetailsType.BASIC)
        viewHolder.label.text = label
        viewHolder.label.setSideDrawables(icon, 0, 0, 0)

        viewHolder.value.setFont(
            AppUtils.getString(this, if (isNumeric) R.string.font_numeric else R.string.font_general)
        )

        viewHolder.value.text = value
        container.addView(viewHolder.itemView)
    }

    // Keeps inflated detail rows per layout type so they can be reused
    internal class MoreInfoViewPool {
        var context: Context? = null
        val pooledViews: HashMap<DetailsType, MutableList<DetailsHolder>> = HashMap()

        internal fun getHolder(parent: ViewGroup, type: DetailsType): DetailsHolder {
            val pooledViews = pooledViews[type]!!
            // Reuses the oldest pooled holder if there is one; otherwise it inflates the type's
            // layout against parent without attaching it, which needs the context set in
            // bindViews.
            return if (!pooledViews.isEmpty()) pooledViews.removeAt(0) else {
                DetailsHolder(
                    LayoutInflater.from(context).inflate(type.viewId, parent, false),
                    type
                )
            }
        }

        // Gives a view back to the pool; views not created by the pool are ignored
        internal fun releaseView(view: View) {
            if (view.tag == null) return
            // A tag that is not a DetailsHolder raises ClassCastException, which is swallowed, so
            // that view is simply not pooled.
            try {
                val holder = view.tag as DetailsHolder
                pooledViews[holder.type]!!.add(holder)
            } catch (ignored: ClassCastException) {
            }
        }

        internal class DetailsHolder(val itemView: View, val type: DetailsType) {
            val icon: TalrerelTextView
            val label: TalrerelTextView
            val value: TalrerelTextView

            init {
                // The tag is what lets releaseView map a view back to its holder and type.
                itemView.tag = this
                icon =
                    itemView.findViewById(R.id.fragment_description_details_moreinfo_icon)!!
                label =
                    itemView.findViewById(R.id.fragment_description_details_moreinfo_label)!!
                value =
                    itemView.findViewById(R.id.fragment_description_details_moreinfo_value)!!
                // SYMBOLS styles the value and TEXT_ICON styles the icon for symbols, both sized
                // from the item-height dimension; BASIC keeps the layout's defaults.
                if (type == DetailsType.SYMBOLS) {
                    value.isForSymbols()
                    value.textSize =
                        itemView.resources
                            .getDimensionPixelOffset(R.dimen.furniture_description_details_item_height)
                            .toFloat()
                } else if (type == DetailsType.TEXT_ICON) {
                    icon.isForSymbols()
                    icon.textSize =
                        itemView.resources
                            .getDimensionPixelOffset(R.dimen.furniture_description_details_item_height)
                            .toFloat()
                }
            }
        }

        enum class DetailsType(internal val viewId: Int) {
            BASIC(R.layout.fragment_description_details_moreinfo_item_basic),
            /**
             * This shares BASIC's layout and differs only in holder styling. Because the pool is
             * keyed by type, a styled holder never comes back as BASIC.
             */
            SYMBOLS(R.layout.fragment_description_details_moreinfo_item_basic),
            TEXT_ICON(R.layout.fragment_description_details_moreinfo_item_text_icon)
        }
    }
}
