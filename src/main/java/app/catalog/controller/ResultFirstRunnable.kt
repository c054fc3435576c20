package app.catalog.controller

import io.reactivex.functions.Action

/** Selects the first loaded slide, then hides the home views while the controller is enabled. */
class ResultFirstRunnable(
    private val owner: ErrorConsumerHolder,
) : Action {
    override fun run() {
        // An empty list leaves the previous first slide unchanged.
        if (owner.controller.data.slides.isNotEmpty()) {
            owner.controller.data.first = owner.controller.data.slides[0]
        }
        // Home views are hidden only while the controller is enabled.
        if (owner.controller.enabled) {
            for (homeView in owner.controller.homeViews) {
                homeView.hide()
            }
        }
    }
}
