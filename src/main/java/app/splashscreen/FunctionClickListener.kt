/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing the clicked view straight to it.
 */
package app.splashscreen

import android.view.View

class FunctionClickListener(val function: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        function(v)
    }
}
