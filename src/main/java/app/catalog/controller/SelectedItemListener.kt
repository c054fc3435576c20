/*
 * Stores the spinner's chosen filter order in preferences, then tells the controller to react. The
 * item at the chosen position must parse as an Int, or toInt throws NumberFormatException.
 * Clearing the selection does nothing.
 */
package app.catalog.controller

import android.view.View
import android.widget.AdapterView
import app.preferences.CustomAppPreferences

class SelectedItemListener constructor(
    val controller: SettingsControllerImpl
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val selectedItem = parent.getItemAtPosition(position).toString().toInt()
        CustomAppPreferences.setFilterOrder(view.context, selectedItem)
        controller.onFilterOrderChanged()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
