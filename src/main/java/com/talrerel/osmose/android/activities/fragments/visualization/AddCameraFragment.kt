/*
 * Creates a new camera fragment and adds it, under a fixed tag, to the container whose id is taken
 * from the view's occultation view.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.enums.switchmaps.VisualizationMainView
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragment

/**
 * Adds a [CameraFragment] into the occultation view.
 */
object AddCameraFragment : (VisualizationMainView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainView, manager: FragmentManager) {
        val fragment = CameraFragment.newInstance()
        // commitNow runs the transaction synchronously, so the fragment is attached before invoke
        // returns.
        manager
            .beginTransaction()
            .add(
                view.occultationView.id,
                fragment,
                "camera_fragment_tag"
            )
            .commitNow()
    }
}
