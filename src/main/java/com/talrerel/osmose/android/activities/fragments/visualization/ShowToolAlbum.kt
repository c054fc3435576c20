/*
 * Finds the tool album fragment by tag. If none exists, it creates one and adds it to the 3D side
 * view container with fade-in and fade-out animations. In either case it then refreshes the
 * fragment's content.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.enums.switchmaps.VisualizationMainView
import com.talrerel.osmose.android.maga.R

object ShowToolAlbum : (VisualizationMainView, FragmentManager) -> Unit {
    override fun invoke(
        view: VisualizationMainView,
        manager: FragmentManager,
    ) {
        var albumFragment =
            manager.findFragmentByTag("tool_album_tag") as ToolAlbum?
        if (albumFragment == null) {
            albumFragment = ToolAlbum.newInstance()
            // commitNow attaches the fragment before updateContent runs, so a later call finds it
            // by tag and does not add a second one.
            manager.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                .add(
                    R.id.fragment_visualization_3d_sideview,
                    albumFragment,
                    "tool_album_tag"
                )
                .commitNow()
        }
        albumFragment.updateContent()
    }
}
