package app.catalog.controller

import com.google.common.base.Optional
import io.reactivex.functions.Consumer

class ChooserResultHandler<T> constructor(
    val holder: FragmentStateUpdate
) : Consumer<Any> {

    override fun accept(o: Any) {
        // The incoming value must be a ChooserSectionData; anything else fails here with a
        // ClassCastException.
        val chooserResult = o as ConfiguratorHelper.ChooserSectionData
        holder.owner.chooserData().setLoadingInfo(holder.owner.chooserConfiguration?.guidance ?: Optional.absent())
        with(holder.owner) { activity().runOnUiThread(ControllerRunnable(this@ChooserResultHandler)) }
        // Multi-instance choosers store the same search items under every selected instance id,
        // after clearing earlier results.
        if (holder.owner.isMultiInstance()) {
            with(holder.owner.chooserData()) {
                results.clear()
                chooserResult.selectedInstanceIds.forEach { instanceId ->
                    results.put(instanceId.toLong(), chooserResult.searchItems)
                }
                selectedInstanceIds = chooserResult.results
            }
        } else {
            with(holder.owner.chooserData()) {
                chooserResult.let { applyChooserResult(it) }
            }
        }
        // Throws when chooserConfiguration is null, so listeners are only notified with a real
        // configuration.
        holder.owner.navigation.listener?.onNavigationChanged(holder.owner.chooserConfiguration ?: throw NullPointerException())
        if (holder.owner.enabled && holder.owner.chooserData().isStarted) {
            holder.owner.proceed()
        }
        // Runs in every branch, after any proceed call.
        holder.callback()
    }
}
