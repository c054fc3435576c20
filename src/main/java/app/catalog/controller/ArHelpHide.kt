package app.catalog.controller

import android.view.View
import android.view.ViewGroup

/**
 * Hides the AR help loading image in its container; the overlay stays in place to be shown again.
 */
class ArHelpHide(val container: ViewGroup, private val loadingImage: View) : Runnable {
    override fun run() {
        loadingImage.visibility = View.GONE
    }
}
