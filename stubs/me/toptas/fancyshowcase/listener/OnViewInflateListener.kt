// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which is not served here.
package me.toptas.fancyshowcase.listener

import android.view.View

/** Told when the custom layout of a showcase has been inflated. */
interface OnViewInflateListener {
    fun onViewInflated(view: View)
}
