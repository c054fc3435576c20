package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.VisualizationMainView

/**
 * Runs and clears the center view's pending handler, or falls back to [defaultValue] when there is none.
 */
object RunPendingAction : (VisualizationMainView, () -> Boolean) -> Boolean {
    override fun invoke(
        view: VisualizationMainView,
        defaultValue: () -> Boolean
    ): Boolean = with(view.centerview) {
        val handle = backPressedHandle
        if (handle != null) {
            handle()
            // Cleared only after the handler returns, so each handler runs at most once and one
            // that throws stays pending.
            backPressedHandle = null
            true
        } else {
            defaultValue()
        }
    }
}
