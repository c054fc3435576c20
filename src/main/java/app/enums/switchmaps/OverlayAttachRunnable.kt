/*
 * Shows the AR help overlay in the dialogs' overlay container, reusing it when the help image is
 * already in the container's view tree and otherwise inflating it.
 */
package app.enums.switchmaps

import android.view.LayoutInflater
import android.view.View
import app.activities.base.BaseActivity
import com.talrerel.osmose.android.maga.R

/**
 * Shows the AR help over the 3D view: the help overlay is put in the dialogs' container the first
 * time, and shown again where it was hidden.
 */
class OverlayAttachRunnable(
    private val dialogs: VisualizationDialog,
    private val activity: BaseActivity
) : Runnable {
    override fun run() {
        // With no container view set, nothing is shown or queued, so a later attach will not bring
        // the overlay in.
        val container = dialogs.container.view ?: return
        // The help image id acts as a marker that the overlay was already inflated into this view
        // tree.
        val shown = container.findViewById<View>(R.id.fragment_visualization_help_ar_loadingimage)
        if (shown != null) {
            shown.visibility = View.VISIBLE
        } else {
            // Inflated with attachToRoot false so that container.add does the adding and also
            // records the overlay for later reset and attach.
            val overlay = LayoutInflater.from(activity).inflate(R.layout.fragment_visualization_help_ar, container, false)
            dialogs.container.add(overlay)
        }
    }
}
