package app.fields.switches

import app.ui.util.Direction

/**
 * Binds an item moving in a given direction; isEmpty reports whether nothing is bound.
 */
interface ItemListView<ITEM> {
    fun bind(item: ITEM, direction: Direction?)

    fun clear()

    fun isEmpty(): Boolean
}
