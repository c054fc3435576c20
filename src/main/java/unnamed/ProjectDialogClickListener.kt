/*
 * Handles a project dialog button: picks a configurator input from kind, calls configure until it
 * returns false, then sends the input on the positive button or makes the host interactive on the
 * negative one.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import app.catalog.categories.AppComponent
import app.analytics.ServiceLocator
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface

/**
 * Button handler for the project dialogs; [kind] 0 creates a project, 1 saves it.
 */
class ProjectDialogClickListener(
    private val kind: Int,
    private val activity: Any,
) : Function2<DialogInterface, Int, Unit> {

    override fun invoke(dialog: DialogInterface, which: Int) {
        // Any kind besides 0 or 1 throws before configure runs.
        val input = when (kind) {
            0 -> ConfiguratorInput.PROJECT_CREATE
            1 -> ConfiguratorInput.PROJECT_SAVE
            else -> throw NullPointerException()
        }
        // Keeps calling configure until it returns false.
        var active = true
        while (active) {
            active = ServiceLocator.get<AppComponent>()
                .configurators
                .configure(emptyArray())
        }
        // Other buttons get no handling.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                ServiceLocator.inputListener().onInput(input)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                // The cast throws unless activity is an Activity, even if setInteractive is
                // skipped.
                val host = activity as Activity
                if (host is BaseActivityInterface) host.setInteractive(true)
            }
        }
    }
}
