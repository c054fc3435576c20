package app.photo.adapter

import app.recap.row.ConfigRow
import app.photo.adapter.CartAdapter.CartAdapterItem
import app.ui.callbacks.ItemActionListener

/**
 * Notifies the cart listeners of the adapter about [item].
 */
class ListenerNotifier(
    private val owner: CartAdapterItem,
    private val item: ConfigRow,
    /**
     * The index passed along with [item] to the listeners.
     */
    private val index: Int,
) : Function0<Unit> {
    /**
     * Every listener in the adapter's cart listener set gets the same item and index; an empty set
     * makes this a no-op.
     */
    public override fun invoke() {
        for (listener: ItemActionListener in owner.adapter.cartListeners) {
            listener.onItemAction(item, index)
        }
    }
}
