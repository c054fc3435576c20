/*
 * Sets the tutorial root to GONE when invoked; a null view or root is ignored.
 */
package app.splashscreen

import android.view.View

class HideTutorialViewAction(
    private val tutorial: SplashscreenTutorial
) : () -> Unit {
    override fun invoke() {
        tutorial.view?.root?.visibility = View.GONE
    }
}
