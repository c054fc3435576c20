/*
 * Wraps a Kotlin function as a View.OnClickListener, passing the clicked view straight through.
 */
package app.ui.widgets

import android.view.View

class ClickListenerAdapter(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action(v)
    }
}
