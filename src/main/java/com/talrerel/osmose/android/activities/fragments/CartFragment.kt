/*
 * Shows the cart as a recycler list with a total price, an ecotax line and a send button, and
 * forwards every item action to a cart controller. In onAttach it fetches the cart and sender
 * controllers from baseController, initialises them and registers itself as a cart listener. In
 * onCreate it builds the adapter and subscribes to its empty-state and item callbacks, and
 * onCreateView wires that adapter into the recycler. When the controller reports new data,
 * onCartDataChanged rebuilds the adapter rows and refreshes the totals. Most methods force-unwrap
 * controller and mAdapter, so they must run between onAttach/onCreate and onDetach.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import app.activities.base.BaseActivity
import app.catalog.controller.CartControllerImpl
import app.sender.SenderControllerImpl
import app.fragments.listeners.ViewRefreshClickListener
import app.photo.adapter.CartAdapter
import app.photo.adapter.CartAdapter.CartAdapterItem
import com.talrerel.osmose.android.interfaces.activities.cart.CartListener
import app.fields.switches.BaseController.ControllerPlacement
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.interfaces.objects.OnCartItemButtonCliked
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemConfig
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemProject
import app.ui.util.SenderHelper
import app.list.HeaderFooterAdapter
import app.list.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelTextView
import app.ui.widgets.LoadingView
import app.analytics.ConfiguratorSettings.Refreshable

class CartFragment : BaseFragment<CartFragment.CartView>(), CartListener,
    OnCartItemButtonCliked, HeaderFooterAdapter.EmptyStateListener {
    /**
     * Created in onCreate. Every use is force-unwrapped, so any callback that arrives before
     * onCreate throws.
     */
    private var mAdapter: CartAdapter? = null
    /**
     * Assigned in onAttach and nulled in onDetach. Callbacks that arrive after detach hit the !!
     * and throw.
     */
    internal var controller: CartController? = null
    private var sender: SenderController? = null

    override fun linkedSender(): SenderController? {
        return sender
    }

    override fun createViewInternal(root: View): CartView {
        return CartView(root)
    }

    /**
     * Reads a pair from the controller: the first value is the total text and the second is the
     * ecotax text. A null total hides both the total and the indicative-price label, and a null
     * ecotax hides only the ecotax line. For example, ("12,00", null) shows the total and label
     * but keeps the ecotax text invisible.
     */
    fun refreshTotalPrice() {
        withViewSafe { cartView: CartView ->
            val priceAndEcotax =
                (controller!! as CartControllerImpl).totalPriceAndEcotax()
            val price = priceAndEcotax.first
            val ecotax = priceAndEcotax.second
            cartView.totalText.text = price
            val visibility =
                if (price == null) View.INVISIBLE else View.VISIBLE
            cartView.totalText.visibility = visibility
            cartView.indicativePriceLabel.visibility = visibility
            cartView.totalEcotaxText.text = ecotax
            cartView.totalEcotaxText.visibility =
                if (ecotax == null) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun onLoadingStarted() {
        withViewSafe { cartView: CartView ->
            cartView.loadingView.startLoadingOn(
                mAdapter!!
            )
        }
    }

    override fun onCartItemQuantityChanged(item: CartItemConfig, position: Int) {
        // The total is redrawn before the controller is told about the new quantity.
        refreshTotalPrice()
        controller!!.onCartItemQuantityChanged(item, position)
    }

    override fun onCartItemVisualizeClicked(item: CartItemConfig, position: Int) {
        controller!!.onCartItemVisualizeClicked(item, position)
    }

    override fun onCartItemVisualizeClicked(item: CartItemProject, position: Int) {
        controller!!.onCartItemVisualizeClicked(item, position)
    }

    override fun onEmptyStateChanged(isEmpty: Boolean) {
        withViewSafe { cartView: CartView -> cartView.sendButton.isEnabled = !isEmpty }
        // The menu item state comes from the adapter's own isEmpty, not from the isEmpty argument.
        baseController.setItemState(R.id.menu_empty_cart, !mAdapter!!.isEmpty)
    }

    override fun onCartDataChanged() {
        // Captured before setItemsAsync replaces the rows, so it records whether the list had rows
        // before this update.
        val removing = mAdapter!!.itemCount > 0
        val newItems = ArrayList<CartAdapterItem>()
        // add group if not empty
        if (!(controller!! as CartControllerImpl).items.isEmpty()) {
            // A group row built from baseController.getRowCount() goes first, followed by one
            // content row per controller item. Three cart items therefore give four adapter rows,
            // and an empty cart gives an empty list.
            val group = mAdapter!!.createItem(baseController.getRowCount())
            newItems.add(group) // Add group item
            for (item in (controller!! as CartControllerImpl).items) {
                newItems.add(
                    mAdapter!!.contentItem(
                        item
                    )
                )
            } // Add items
        }
        mAdapter!!.setItemsAsync(newItems)
        if (removing) {
            mAdapter!!.notifyItemRangeChanged(0, mAdapter!!.itemCount)
        }
        // Closes the loading state that onLoadingStarted opened on the adapter.
        withViewSafe { cartView: CartView -> cartView.loadingView.endLoading() }
        refreshTotalPrice()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        baseController.setItemState(R.id.menu_empty_cart, !mAdapter!!.isEmpty)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as-casts throw if the placement returns null or another type.
        controller = baseController.getController(ControllerPlacement.CART_IN_ACTIVITY) as CartController
        // Init runs only when the controller is not ready yet, while the sender below is
        // initialised on every attach.
        if (!controller!!.isReady) {
            (controller!! as CartControllerImpl).init(openingMode)
        }
        (controller!! as CartControllerImpl).listeners.add(this)
        sender = baseController.getController(ControllerPlacement.SENDER_IN_ACTIVITY) as SenderController
        (sender!! as SenderControllerImpl).initController(openingMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAdapter = CartAdapter(this)
        mAdapter!!.stateListeners.add(this)
        // Reports the state of the freshly created, still empty adapter, so the empty-cart menu
        // item starts in its matching state.
        onEmptyStateChanged(mAdapter!!.isEmpty)
        mAdapter!!.cartListeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_cart, container, false)
        // Must run before withViewSafe, which hands over the CartView built from this root.
        initViewContent(view, savedInstanceState)
        withViewSafe { cartView: CartView ->
            cartView.sendButton.setOnClickListener(
                ViewRefreshClickListener(this@CartFragment)
            )
            val recyclerView =
                view.findViewById<RecyclerView>(R.id.fragment_cart_recycler)!!
            // The recycler's size is declared independent of adapter content changes.
            recyclerView.setHasFixedSize(true)
            val emptyView =
                view.findViewById<View>(android.R.id.empty) as TextView
            emptyView.setText(R.string.sentence_empty_cart)
            // Binds mAdapter vertically, and the builder is then given the empty-text view for an
            // empty list.
            val recyclerBuilder = RecyclerBuilder.createListFor(
                recyclerView,
                mAdapter!!,
                RecyclerView.VERTICAL
            )
            recyclerBuilder.setEmptyView(emptyView)
            addRecyclerBuilder(recyclerBuilder)
        }
        return view
    }

    override fun onDetach() {
        (controller!! as CartControllerImpl).listeners.registered.remove(this)
        controller = null
        sender = null
        super.onDetach()
    }

    override fun onCartItemVariantChanged(item: CartItemConfig, position: Int) {
        controller!!.onCartItemVariantChanged(item, position)
    }

    override fun onCartItemDeleteClicked(item: CartItemConfig, position: Int) {
        // Config deletions also mark every row changed and redraw the total. Project deletions
        // below only forward to the controller.
        withViewSafe {
            controller!!.onCartItemDeleteClicked(item, position)
            mAdapter!!.notifyAllItemsChanged()
            refreshTotalPrice()
        }
    }

    override fun onCartItemDeleteClicked(item: CartItemProject, position: Int) {
        controller!!.onCartItemDeleteClicked(item, position)
    }

    override fun refreshContent(vararg refreshables: Refreshable) {
        // The controller reloads only when shouldRefresh accepts Refreshable.CART against the
        // given targets, which are passed on with the spread operator.
        if (BaseActivity.shouldRefresh(Refreshable.CART, pTargets = *refreshables)) {
            (controller!! as CartControllerImpl).requestItemLoad()
        }
    }

    /**
     * Holds the cart layout's views. The four widgets are found lazily on first access and fail
     * with !! if an id is absent.
     */
    class CartView(root: View) : FragmentViewContent(root) {
        internal val totalText: TextView by lazy { findView<TextView>(R.id.fragment_cart_total)!! }
        internal val totalEcotaxText: TextView by lazy { findView<TextView>(R.id.fragment_cart_total_ecotax)!! }
        internal val indicativePriceLabel: TalrerelTextView by lazy { findView<TalrerelTextView>(R.id.fragment_cart_indicative_price)!! }
        internal val sendButton: Button by lazy { findView<Button>(R.id.fragment_cart_button_send)!! }

        /**
         * Set in bindViews, and reading it before then throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var loadingView: LoadingView

        override fun bindViews(savedState: Bundle?) {
            val loadingText = resources.getString(R.string.loading)
            // The loading layout and its text view are looked up under root, and the text is set
            // to the loading string.
            loadingView = LoadingView(root.findViewById(R.id.item_loading_layout)!!)
            (loadingView.view.findViewById<View>(R.id.item_loading_text) as TextView)
                .text = loadingText
            // Total price
            totalText.visibility = View.INVISIBLE
            totalText.text = AppUtils.capitalize(resources.getString(R.string.total))
            // Ecotax text
            totalEcotaxText.visibility = View.INVISIBLE
            // Indicative price label
            indicativePriceLabel.visibility = View.INVISIBLE
            indicativePriceLabel.text = AppUtils.getString(context, R.string.indicated_price)
            // The send label depends on the sender version reported for this context.
            sendButton.text = SenderHelper.getFlavorString(
                context,
                SenderHelper.getSenderVersion(context),
                SenderHelper.SenderStrings.SEND
            )
        }
    }

    /**
     * Factory that creates the fragment with no arguments bundle.
     */
    companion object {
        /**
         * Cart Fragment.
         */
        fun newInstance(): CartFragment {
            return CartFragment()
        }
    }
}
