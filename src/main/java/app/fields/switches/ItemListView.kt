package app.fields.switches

import app.ui.util.Direction

/**
 * Binds an item moving in a given direction; isEmpty2 reports whether nothing is bound.
 */
interface ItemListView<ITEM> {
    fun bind(item: ITEM, direction: Direction?)

    fun clear()

    fun isEmpty2(): Boolean
}
