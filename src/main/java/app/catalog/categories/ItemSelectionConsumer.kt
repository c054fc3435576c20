package app.catalog.categories

import app.selection.PickingProcessor
import io.reactivex.functions.Consumer

/**
 * A null item is skipped; otherwise the picked point opens the part chooser, as picked in 3D.
 */
class ItemSelectionConsumer<T>(private val owner:AppComponent):Consumer<T>{
    override fun accept(it: T) {
        (it as PickingProcessor.SelectionRecord?)?.let { record ->
            owner.uiPresenter.onPointOfConfigurationSelected(record, true)
        }
    }
}
