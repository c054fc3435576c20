/*
 * Closes an overlay dialog for the configurator host after resolving the requested type against
 * the activity. The AR-help loading variant is hidden inside the overlay container view by posting
 * to its image view. Any other type is found as a fragment by its tag and dismissed.
 */
package app.catalog.controller

import app.android.dialogs.AbstractDialog
import android.view.View
import app.configurator.actions.Dialogs
import com.talrerel.osmose.android.maga.R

class ArHelpDismissLambda(
    private val host: AppConfiguratorControllerImpl,
    private val dialogType: Dialogs.DialogType
) : Function0<Unit> {
    override operator fun invoke() {
        val overlayState = host.dialogs
        val activity = host.activity
        val resolvedType = overlayState.toDialogType(activity, dialogType)
        if (resolvedType == Dialogs.DialogType.LOADING_WITH_AR_HELP) {
            val container = overlayState.container.view
            val loadingmageView = container?.findViewById<View>(R.id.fragment_visualization_help_ar_loadingimage)
            loadingmageView?.post(ArHelpHide(container, loadingmageView))
        } else {
            val fragment =
                activity.supportFragmentManager.findFragmentByTag(overlayState.getTag(resolvedType)) as AbstractDialog?
            if (fragment != null) {
                // A plain dismiss throws once the activity state has been saved, so a dialog that
                // is not resumed uses the state-loss variant.
                if (fragment.isResumed) {
                    fragment.dismiss()
                } else {
                    fragment.dismissAllowingStateLoss()
                }
            }
        }
    }
}
