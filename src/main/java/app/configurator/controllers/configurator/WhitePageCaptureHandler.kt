/*
 * Single-method interface; update receives the whole capture, not the properties that changed.
 */
package app.configurator.controllers.configurator

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * Takes a white page capture whose saved properties changed while it is displayed.
 */
interface WhitePageCaptureHandler {
    fun update(capture: WhitePageCapture)
}
