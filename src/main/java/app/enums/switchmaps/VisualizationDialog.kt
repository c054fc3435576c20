package app.enums.switchmaps

import android.view.View
import android.view.ViewGroup

/**
 * The dialogs of the visualization screen: whether they may be shown now, and the container in
 * which the screen lays its overlay views (such as the AR help) over the 3D view.
 */
class VisualizationDialog {
    /** False between the screen's pause and its next start; no dialog is shown then. */
    var enabled = false

    val container = OverlayContainer()

    /**
     * The view holding the overlays. The overlays survive a change of view: [reset] takes them off
     * the old view and [attach] puts them on the new one.
     */
    class OverlayContainer {
        var view: ViewGroup? = null

        private val overlays = ArrayList<View>()

        /** Adds [overlay] to the container, now if a view is set, else on the next [attach]. */
        fun add(overlay: View) {
            overlays.add(overlay)
            view?.addView(overlay)
        }

        fun remove(overlay: View) {
            overlays.remove(overlay)
            view?.removeView(overlay)
        }

        /** Puts the overlays on [view]. */
        fun attach() {
            val target = view ?: return
            for (overlay in overlays) {
                if (overlay.parent == null) {
                    target.addView(overlay)
                }
            }
        }

        /** Takes the overlays off the view and forgets the view. */
        fun reset() {
            for (overlay in overlays) {
                (overlay.parent as ViewGroup?)?.removeView(overlay)
            }
            view = null
        }
    }
}
