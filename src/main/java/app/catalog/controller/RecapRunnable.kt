package app.catalog.controller

/**
 * Hides the loading of the controller's view when the controller is enabled.
 */
internal class RecapRunnable(private val controller: LoadingControllerImpl) : Runnable {

    override fun run() {

        controller.apply {

            // Does nothing when the controller is disabled, because the view may already be gone.
            if (!enabled) {

                return

            }

            (listenerHolder.view)?.hideLoading()

        }

    }

}
