/*
 * When a check box toggles, sets one instance's opacity in a project configuration, notifies the
 * renderer, and requests a partial option update for that configuration. If the configuration is
 * not found, the toggle has no effect.
 */
package app.chooser.actions

import android.widget.CompoundButton
import app.catalog.categories.AppComponent
import app.controller.Controllers

class OpacityCheckedListener(
    val configId: Long,
    val instanceId: Long
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        val controller = Controllers.get<AppComponent>()
        val project = controller.displayedState.project
        val result = project.getConfiguration(configId, true)
        if (result.isPresent) {
            val configuration = result.get()
            // The state is changed first so that the renderer notification and the option update
            // both see the new opacity.
            configuration.instanceState(instanceId).setOpaque(isChecked)
            (controller.renderer as Controller.InstanceListener).onInstanceChanged(configId, instanceId)
            // Only the changed configuration is passed, in the fourth list, and the other lists
            // are empty.
            controller.updateConfigurationOptions(project, false, emptyList(), listOf(configuration), emptyList(), isPartialUpdate = true)
        }
    }
}
