package app.catalog.categories

import ui.listeners.DismissListener

/**
 * A screen told of the screenshots: whether the pending one is a project's, and when it is ready.
 */
interface ScreenshotListener : DismissListener {
    fun setProjectScreenshot(isProject: Boolean)

    fun onScreenshotReady()
}
