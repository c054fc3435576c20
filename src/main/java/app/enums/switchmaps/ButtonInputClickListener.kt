/*
 * Forwards each click to the configurator input listener as the buttonInput of the Buttons value
 * given at construction.
 */
package app.enums.switchmaps

import app.analytics.ServiceLocator

import android.view.View
import app.enums.switchmaps.ButtonsManager.Buttons

class ButtonInputClickListener(private val buttons: Buttons) : View.OnClickListener {
    override fun onClick(view: View) {
        ServiceLocator.inputListener().onInput(buttons.buttonInput)
    }
}
