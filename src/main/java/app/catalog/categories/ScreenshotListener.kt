package app.catalog.categories

import ui.listeners.DismissListener

/**
 * Marker type for screenshot listeners; it adds nothing to DismissListener.
 */
interface ScreenshotListener : DismissListener
