package app.catalog.controller

import android.view.View
import com.google.android.gms.internal.measurement.zzdc

class ConfirmClickListener(
    private val presenter: BaseNavigationController
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Ignored when the presenter is disabled or the activity is not started, so no dialog is
        // shown over a stopped screen.
        if (presenter.enabled && presenter.activity.isStarted) {
            // The callback closes the presenter's dialogs.
            zzdc.a(v.context, presenter.activity.supportFragmentManager, { _, _ -> presenter.dismissDialogs() }, false)
        }
    }
}
