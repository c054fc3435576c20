/*
 * Shows and hides the splash-screen tutorial overlay by fading its root view in or out over 600
 * ms. displayTutorial needs view assigned, isEnabled set and isSkipped clear; it loads an animated
 * asset image with Glide, snaps the root to hidden, then fades it in. A skip sets isSkipped and
 * reuses fadeOutTutorial.
 */
package app.splashscreen

import android.net.Uri
import android.view.View
import app.ui.util.AnimationMode
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import app.ui.widgets.FragmentViewContent
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

class SplashscreenTutorial(
    val splashScreen: SplashScreenActivity
) {
    var view: SplashScreenTutorialView? = null //not lateinit - properly handled in the member functions
    var isEnabled = false
    var isSkipped = false

    fun displayTutorial() {
        if (!isEnabled || isSkipped) {
            return
        }
        val tutorialView = view ?: return
        Glide.with(splashScreen)
                .load(Uri.parse("file:///android_asset/tuto_splashscreen.gif"))
                .into(tutorialView.tutorialImage)
        val root = tutorialView.root ?: return
        // Forces the root to fully transparent at once so the fade-in always starts from
        // invisible, even if the root was already showing.
        hideInstantly(root)
        FadeInTutorial(root)
    }

    fun hideTutorial() {
        // Only isEnabled is checked here, so a skipped tutorial still gets a fade-out request.
        if (isEnabled) {
            fadeOutTutorial()
        }
    }

    internal fun fadeOutTutorial() {
        val root = view?.root ?: return
        TalrerelAnimator.of(root, TransitionType.ALPHA_OUT)
                .apply { duration = 600L }
                .start()
    }

    private fun FadeInTutorial(root: View) {
        TalrerelAnimator.of(root, TransitionType.ALPHA_IN)
                .apply { duration = 600L }
                .start()
    }

    private fun hideInstantly(root: View) {
        TalrerelAnimator.of(root, TransitionType.ALPHA_OUT)
                .apply { mode(AnimationMode.INSTANT) }
                .start()
    }

    class SplashScreenTutorialView(root: View) : FragmentViewContent(root) {
        /**
         * Looked up on first access; the !! throws if the layout has no view with this id.
         */
        val tutorialImage: TalrerelImageView by lazy { findView<TalrerelImageView>(R.id.splashscreen_tutorial_image)!! }
        val skipButton: View by lazy { findView<View>(R.id.splashscreen_tutorial_skip)!! }
    }
}
