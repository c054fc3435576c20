/*
 * Turns cart entries into list rows and routes every row button back to the cart's listeners. The
 * fragment creates spacer rows with createItem and content rows with contentItem, each keeping a
 * reference to this adapter. Binding picks the layout from the entry's row type, fills the views
 * and installs click handlers that loop over cartListeners. Configuration rows change their
 * quantity in place on the entry before telling the listeners; project rows offer only delete and
 * visualize. Photo request options are built once per style.
 */
package app.photo.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.ui.list.expandable.ExpandableItem
import app.ui.util.ResourceUtils
import app.util.PhotoStyle
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.interfaces.objects.OnCartItemButtonCliked
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItem
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemConfig
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemProject
import com.talrerel.osmose.android.util.views.TalrerelImageView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

/**
 * Rows of the cart: one per configuration and one per project, after a spacer row; the row
 * buttons are told to the cart listeners with the row position.
 */
class CartAdapter(fragment: Fragment) : HeaderFooterAdapter<CartAdapter.CartAdapterItem>() {
    /**
     * A set, so registering the same listener twice still tells it once per click; the order in
     * which listeners are told is not fixed.
     */
    val cartListeners = HashSet<OnCartItemButtonCliked>()

    init {
        // The base class keeps only a weak reference, so the adapter does not keep the fragment
        // alive.
        fragmentRef = WeakReference(fragment)
    }

    /** A spacer row of the given height, shown above the cart rows. */
    fun createItem(height: Int): CartAdapterItem = CartAdapterItem(this, true, height)

    /**
     * The entry is wrapped in a CartRow, which binding reads back through content().
     */
    fun contentItem(item: CartItem): CartAdapterItem = CartAdapterItem(this, item)

    /**
     * A content row wraps its entry in a CartRow; a spacer row is built from a height alone.
     */
    class CartAdapterItem : AbstractListItem<CartRow, FlexibleViewHolder> {
        @JvmField
        val adapter: CartAdapter

        // createItem always passes true, so createItem(40) reaches the base as (false, 40, false).
        constructor(adapter: CartAdapter, isHeader: Boolean, height: Int) : super(!isHeader, height, false) {
            this.adapter = adapter
        }

        constructor(adapter: CartAdapter, item: CartItem) : super(CartRow(item)) {
            this.adapter = adapter
        }

        // RowType has exactly these two values, since this when has no else branch.
        override fun getLayoutResInternal(): Int = when (content().item.rowType) {
            CartItem.RowType.CONFIG -> R.layout.item_cart_config
            CartItem.RowType.PROJECT -> R.layout.item_cart_project
        }

        // The flag tells the holder whether to look up its views: false here for content rows,
        // true below for spacers.
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder =
            ViewHolder(view, adapter, false)

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder =
            ViewHolder(view, adapter, true)

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, viewHolder: FlexibleViewHolder, position: Int, payloads: List<*>) {
            val holder = viewHolder as ViewHolder
            // Only configuration and project entries are handled. A configuration row fills price,
            // quantity and photo; a project row fills only its name.
            when (val item = content().item) {
                is CartItemConfig -> {
                    val recap = item.data()
                    val configuration = recap.configuration
                    // A configuration without furniture shows an empty name.
                    holder.name!!.text = if (configuration.hasFurniture()) configuration.furniture().name() else ""
                    val price = configuration.prices().totalAsString()
                    // The price line is hidden when the catalog shows no price.
                    holder.price!!.visibility = if (price != null) View.VISIBLE else View.GONE
                    holder.price.text = price
                    holder.quantity!!.text = recap.quantity.toString()
                    val photo = recap.mainPhoto()
                    // Without a main photo the placeholder is set directly, which also replaces
                    // any photo left by an earlier binding of this holder.
                    if (photo.isPresent) {
                        PhotoLoader(this, photo, PhotoStyle.CENTER_CROP).invoke(holder.photo!!)
                    } else {
                        holder.photo!!.setImageResource(R.drawable.placeholder_no_photo)
                    }
                    // The quantity never goes below one; removing a row is the delete button's job.
                    holder.quantityLess!!.setOnClickListener {
                        // Example: at quantity 2 a tap sets 1 and tells the listeners; at 1 a tap
                        // changes nothing and tells no one.
                        if (recap.quantity > 1) {
                            recap.quantity--
                            holder.quantity.text = recap.quantity.toString()
                            // The position the listeners receive is the one captured when the row
                            // was bound.
                            this.adapter.cartListeners.forEach { it.onCartItemQuantityChanged(item, position) }
                        }
                    }
                    holder.quantityMore!!.setOnClickListener {
                        // There is no upper limit; each tap adds one and tells the listeners.
                        recap.quantity++
                        holder.quantity.text = recap.quantity.toString()
                        this.adapter.cartListeners.forEach { it.onCartItemQuantityChanged(item, position) }
                    }
                    // The row does nothing itself on delete; removal is left to the listeners.
                    holder.delete!!.setOnClickListener {
                        this.adapter.cartListeners.forEach { it.onCartItemDeleteClicked(item, position) }
                    }
                    holder.visualize!!.setOnClickListener {
                        this.adapter.cartListeners.forEach { it.onCartItemVisualizeClicked(item, position) }
                    }
                }
                is CartItemProject -> {
                    // Only name, delete and visualize are set, matching the views the project
                    // layout has.
                    holder.name!!.text = item.data().name()
                    holder.delete!!.setOnClickListener {
                        this.adapter.cartListeners.forEach { it.onCartItemDeleteClicked(item, position) }
                    }
                    holder.visualize!!.setOnClickListener {
                        this.adapter.cartListeners.forEach { it.onCartItemVisualizeClicked(item, position) }
                    }
                }
            }
        }
    }

    /**
     * The content of a cart row, ordered as the controller lists them.
     */
    class CartRow(val item: CartItem) : Comparable<CartRow> {
        /**
         * Every pair of rows compares equal.
         */
        override fun compareTo(other: CartRow): Int = 0
    }

    /**
     * Spacer rows look up no view; the project layout has no photo, price nor quantity views.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>, isEmpty: Boolean) : ExpandableItem(view, adapter) {
        /**
         * Each lookup is skipped for a spacer holder. In a content holder, a view missing from the
         * inflated layout is null, which is why binding asserts only the views its row type has.
         */
        val name: TextView? = if (isEmpty) null else view.findViewById(R.id.item_cart_name)
        val price: TextView? = if (isEmpty) null else view.findViewById(R.id.item_cart_price)
        val quantity: TextView? = if (isEmpty) null else view.findViewById(R.id.item_cart_quantity)
        val quantityLess: View? = if (isEmpty) null else view.findViewById(R.id.item_cart_quantity_less)
        val quantityMore: View? = if (isEmpty) null else view.findViewById(R.id.item_cart_quantity_more)
        val photo: TalrerelImageView? = if (isEmpty) null else view.findViewById(R.id.item_cart_photo)
        val delete: View? = if (isEmpty) null else view.findViewById(R.id.item_cart_delete)
        val visualize: View? = if (isEmpty) null else view.findViewById(R.id.item_cart_visualize)
    }

    /**
     * Filled once at class initialisation with one entry per PhotoStyle value, so a lookup by any
     * style finds options.
     */
    companion object {
        /** The request options of each photo style, scaled down when the heap is small. */
        @JvmField
        val photoStyleOptions = HashMap<PhotoStyle, RequestOptions>().apply {
            PhotoStyle.values().forEach {
                put(it, AppUtils.requestOptionsOf(it).sizeMultiplier(ResourceUtils.lowHeapMultiplier)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error))
            }
        }
    }
}
