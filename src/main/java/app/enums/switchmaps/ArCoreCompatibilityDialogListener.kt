/*
 * Every dialog button is handled the same way, since which is unused, and the flag is stored in
 * the app preferences through the fragment's context.
 */
package app.enums.switchmaps

import android.content.DialogInterface
import app.preferences2.AppPreferences
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Closing the "AR unsupported" information records that it was shown, so it is not shown again.
 */
class ArCoreCompatibilityDialogListener(
    private val fragment: VisualizationMainFragment,
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        // A detached fragment has no context; then nothing is stored and the popup can appear
        // again.
        val context = fragment.context ?: return
        AppPreferences.setBooleanAppParameter(context, "AR_CORE_COMPATIBILITY_POPUP", true)
    }
}
