/*
 * Click handler that marks the tutorial skipped, which makes displayTutorial return early, then
 * fades it out.
 */
package app.splashscreen

import android.os.Bundle
import android.view.View

class SkipTutorialClickListener(private val tutorial: SplashscreenTutorial, bundle: Bundle?) : View.OnClickListener {
    override fun onClick(v: View) {
        tutorial.isSkipped = true
        tutorial.fadeOutTutorial()
    }
}
