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
        owner.chooserData().setLoadingInfo(owner.chooserConfiguration?.guidance ?: Optional.absent())
        with(owner) { activity().runOnUiThread(ControllerRunnable(this@ChooserResultHandler)) }
        // Multi-instance choosers store the same search items under every selected instance id,
        // after clearing earlier results.
        if (owner.isMultiInstance()) {
            with(owner.chooserData()) {
                results.clear()
                chooserResult.selectedInstanceIds.forEach { instanceId ->
                    results.put(instanceId.toLong(), chooserResult.searchItems)
                }
                selectedInstanceIds = chooserResult.results
            }
        } else {
            with(owner.chooserData()) {
                chooserResult.let { applyChooserResult(it) }
            }
        }
        // Throws when chooserConfiguration is null, so listeners are only notified with a real
        // configuration.
        owner.navigation.listener?.onNavigationChanged(owner.chooserConfiguration ?: throw NullPointerException())
        if (owner.enabled && owner.chooserData().isStarted) {
            owner.proceed()
        }
        // Runs in every branch, after any proceed call.
        callback()
    }
}
