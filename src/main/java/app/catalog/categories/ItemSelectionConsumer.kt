package app.catalog.categories

import app.selection.PickingProcessor
import io.reactivex.functions.Consumer

/**
 * A null item is skipped; otherwise the record is selected with true.
 */
class ItemSelectionConsumer<T>(private val owner:Presenter):Consumer<T>{
    override fun accept(it: T) {
        (it as PickingProcessor.SelectionRecord?)?.let { record ->
            owner.selectionHandler.select(record, true)
        }
    }
}
