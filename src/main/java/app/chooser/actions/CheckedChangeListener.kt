/*
 * Copies each toggle of a compound button into the chooser controller's state as optionChecked,
 * overwriting the previous value.
 */
package app.chooser.actions

import android.widget.CompoundButton
import app.screens.controllers.ConfigurationChooserController
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container

class CheckedChangeListener(val owner: ChooserRowBinding, chooser: Chooser_Container.View) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // The cast throws ClassCastException if the row's controller is any other type.
        val controller = owner.controller as ConfigurationChooserController
        controller.state().optionChecked = isChecked
    }
}
