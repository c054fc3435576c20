/*
 * Saves the spinner position the user picks as the ChoiceSetting selection, using the settings
 * controller's activity; clearing the selection changes nothing.
 */
package app.catalog.controller

import android.view.View
import android.widget.AdapterView
import app.settings.ChoiceSetting

class SpinnerSelectionListener(val owner: SettingsController) : AdapterView.OnItemSelectedListener {

  override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
    ChoiceSetting.instance.select(owner.activity(), position)
  }

  override fun onNothingSelected(parent: AdapterView<*>) {
  }
}
