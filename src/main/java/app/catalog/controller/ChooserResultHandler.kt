package app.catalog.controller

import app.catalog.categories.ConfiguratorHelper
import com.google.common.base.Optional
import io.reactivex.functions.Consumer

class ChooserResultHandler constructor(
    val owner: ChooserControllerImpl,
    val callback: () -> Unit
) : Consumer<Any> {

    override fun accept(o: Any) {
        // The incoming value must be a ChooserResults; anything else fails here with a
        // ClassCastException.
        val chooserResult = o as ConfiguratorHelper.ChooserResults
        val data = owner.data()
        data.sectionGuidance = owner.chooserConfiguration?.guidance ?: Optional.absent()
        // Search loads store the same sections under every category id the search found, after
        // clearing earlier results.
        if (owner.isSearchLoad) {
            data.results.clear()
            chooserResult.selectedInstanceIds.forEach { categoryId ->
                data.results[categoryId] = chooserResult.sectionData
            }
            data.searchResults = chooserResult.searchItems
        } else {
            data.selectedInstances.clear()
            data.selectedInstances.addAll(chooserResult.sectionData)
        }
        // The selection is shown once the results and selected instances are replaced.
        owner.activity.runOnUiThread(ControllerRunnable(this))
        owner.refreshOnUiThread()
        // Runs in every branch, after the refresh is posted.
        callback()
    }
}
