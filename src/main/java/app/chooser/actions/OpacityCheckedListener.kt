package app.chooser.actions

import android.widget.CompoundButton
import app.core.access.Controllers
import app.core.controller.Controller
import com.google.android.gms.internal.measurement.zzdc

class OpacityCheckedListener(
    val configId: Long,
    val instanceId: Long
) : CompoundButton.OnCheckedChangeListener {

    /**
     * Nothing happens when the configuration cannot be found.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        val controller = (Controllers.get() as Controller).viewer
        // Looks the configuration up again on each toggle rather than keeping a reference.
        val result = controller.session.project.getConfiguration(configId, true)
        if (result.isPresent) {
            val configuration = result.get()
            // State changes first, then the renderer is told about the instance, then the single
            // changed configuration is passed on.
            configuration.instanceState(instanceId).setOpaque(isChecked)
            (controller.renderer as Controller.InstanceListener).onInstanceChanged(configId, instanceId)
            // 32 and null are the default-argument mask and marker
            zzdc.a(controller.renderer, controller.session.project, false, emptyList(), listOf(configuration), emptyList(), false, true, 32, null)
        }
    }
}
