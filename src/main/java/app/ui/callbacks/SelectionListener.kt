/*
 * Functional interface, so it can be written as a lambda, that receives a chooser tab.
 */
package app.ui.callbacks

import app.chooser.ChooserTab

fun interface SelectionListener {
    fun onInput(tab: ChooserTab)
}
