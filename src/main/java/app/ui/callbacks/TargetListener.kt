/*
 * Callback that receives a clicked configurable target of any type argument, with its position.
 */
package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget

interface TargetListener {
    fun onTargetClicked(targets: ConfigurableTarget<*>, position: Int)
}
