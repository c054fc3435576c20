/*
 * On any click, whatever view it is, asks the App controller to open the cart.
 */
package app.catalog.controller

import android.view.View

internal class ButtonClickListener(private val controller: App) : View.OnClickListener {
    override fun onClick(view: View) {
                controller.openCart()
    }
}
