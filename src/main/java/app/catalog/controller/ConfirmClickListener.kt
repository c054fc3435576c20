/*
 * On click, runs AppUtils.a with a callback that dismisses the presenter's dialogs.
 */
package app.catalog.controller

import android.view.View
import app.util.AppUtils

class ConfirmClickListener(
    private val presenter: BaseNavigationController
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Nothing happens when the presenter is disabled or the activity is not started.
        if (presenter.enabled && presenter.activity.isStarted) {
            AppUtils.a(v.context, presenter.activity.supportFragmentManager, { _, _ -> presenter.dismissDialogs() }, false)
        }
    }
}
