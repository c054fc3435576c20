/*
 * Stores a compound button's checked state as the SCREENSHOTATOR_OUTPUT_TRANSPARENT app
 * preference, then tells the service locator that settings changed.
 */
package app.catalog.controller

import android.widget.CompoundButton
import app.analytics.ServiceLocator
import app.preferences2.AppPreferences

object TransparentToggleListener : (CompoundButton, Boolean) -> Unit {
  override fun invoke(button: CompoundButton, checked: Boolean) {
    AppPreferences.setBooleanAppParameter(
        button.context,
        "SCREENSHOTATOR_OUTPUT_TRANSPARENT", checked
    )
    ServiceLocator.notifySettingsChanged()
  }
}
