package app.catalog.categories

import app.selection.PickingProcessor
import h1.c.h0.f

/**
 * A null item is skipped; otherwise the record is selected with true.
 */
class ItemSelectionConsumer<T>(private val owner:Presenter):f<T>{
    override fun accept(it: T) {
        (it as PickingProcessor.SelectionRecord?)?.let { record ->
            owner.selectionHandler.select(record, true)
        }
    }
}
