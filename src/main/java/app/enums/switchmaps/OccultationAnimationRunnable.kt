/*
 * Builds and starts a TalrerelAnimator on the occultation view with the given transition type.
 */
package app.enums.switchmaps

import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType

/**
 * Fades the occultation view of the configurator screen in or out.
 */
class OccultationAnimationRunnable(
    private val view: VisualizationMainView,
    private val transition: TransitionType,
) : Runnable {
    override fun run() {
        // A new animator is created and started on every run.
        TalrerelAnimator.create(view.occultationView, transition).start()
    }
}
