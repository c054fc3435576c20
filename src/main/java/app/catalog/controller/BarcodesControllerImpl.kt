/*
 * Tracks the barcode screen's state, flags it for a reload whenever the screen resumes or stops,
 * and marks the controller ready when shown.
 */
package app.catalog.controller

import app.fields.switches.BarcodesController
import app.fields.switches.BaseController
import com.talrerel.osmose.android.activities.fragments.BaseFragment

class BarcodesControllerImpl internal constructor(instanceKey: BaseController.ControllerPlacement) :
    FragmentController(instanceKey), BarcodesController {
    override val state: BarcodesController.BarcodeState = BarcodesController.BarcodeState()
    /**
     * A refresh is flagged on both resume and stop, so the barcode state is reloaded after any
     * return.
     */
    override fun onResume() {

        state.needsRefresh = true
    }

    override fun onStop() {
        state.needsRefresh = true
    }

    /**
     * Becoming ready always resets the opening mode to NORMAL.
     */
    fun show() {
        setOpeningMode(BaseFragment.FragmentOpeningMode.NORMAL)
        // Readiness is set last, so anything gated on it sees the NORMAL opening mode already in
        // place.
        ready = true
    }
}
