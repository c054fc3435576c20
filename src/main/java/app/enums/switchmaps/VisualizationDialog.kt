/*
 * Holds the visualization screen's dialog switch, picks which loading dialog type to show and its
 * fragment tag, and keeps a list of overlay views that outlives the container view. Overlays are
 * recorded in OverlayContainer; add and remove touch both the list and any current view, reset
 * detaches them all and drops the view, and after a new view is assigned attach puts every
 * parentless overlay back. The order expected is reset, set view, attach.
 */
package app.enums.switchmaps

import android.content.Context
import android.view.View
import app.configurator.actions.Dialogs
import app.preferences2.AppPreferences
import android.view.ViewGroup
import android.widget.CompoundButton

/**
 * The dialogs of the visualization screen: whether they may be shown now, and the container in
 * which the screen lays its overlay views (such as the AR help) over the 3D view.
 */
class VisualizationDialog {
    /** False between the screen's pause and its next start; no dialog is shown then. */
    var enabled = false

    /**
     * One container per dialog holder; its overlay list persists across view changes.
     */
    val container = OverlayContainer()

    /**
     * The dialog shown for [dialogType]: the AR help gives way to the plain loading dialog once AR
     * support is recorded as available.
     */
    fun toDialogType(context: Context, dialogType: Dialogs.DialogType): Dialogs.DialogType =
        if (dialogType == Dialogs.DialogType.LOADING_WITH_AR_HELP &&
            AppPreferences.getBooleanAppParameter(context, "IS_AR_CORE_AVAILABLE")
        ) Dialogs.DialogType.LOADING else dialogType

    /** The fragment tag under which the dialog of [dialogType] is shown. */
    fun getTag(dialogType: Dialogs.DialogType): String = "WaitingDialogTag${dialogType.name}"

    /**
     * The view holding the overlays. The overlays survive a change of view: [reset] takes them off
     * the old view and [attach] puts them on the new one.
     */
    class OverlayContainer {
        /**
         * Set by the screen before attach; null means overlays are only recorded.
         */
        var view: ViewGroup? = null

        /**
         * Insertion order matters: checkBox returns the first CompoundButton added, and only
         * top-level overlays are checked, not their children.
         */
        private val overlays = ArrayList<View>()

        /** The loading check box, when one of the overlays is one. */
        val checkBox: CompoundButton?
            get() = overlays.firstOrNull { it is CompoundButton } as CompoundButton?

        /** Adds [overlay] to the container, now if a view is set, else on the next [attach]. */
        fun add(overlay: View) {
            // The overlay must not already have a parent, since ViewGroup.addView rejects a child
            // that has one.
            overlays.add(overlay)
            view?.addView(overlay)
        }

        /**
         * Drops [overlay] from the list and from the current view, if any.
         */
        fun remove(overlay: View) {
            overlays.remove(overlay)
            view?.removeView(overlay)
        }

        /** Puts the overlays on [view]. */
        fun attach() {
            // Without a view there is nowhere to attach, so the list waits for the next call.
            val target = view ?: return
            for (overlay in overlays) {
                // Overlays added while the view was set are already children; the parent check
                // keeps them from being added twice.
                if (overlay.parent == null) {
                    target.addView(overlay)
                }
            }
        }

        /** Takes the overlays off the view and forgets the view. */
        fun reset() {
            // Each overlay is removed from whatever parent holds it, even if that is not the
            // current view, while the list is kept for the next attach.
            for (overlay in overlays) {
                (overlay.parent as ViewGroup?)?.removeView(overlay)
            }
            // After this, add only records overlays until a new view is set.
            view = null
        }
    }
}
