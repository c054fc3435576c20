/*
 * Stops the camera preview of a barcode view when invoked as a function.
 */
package app.fragments.listeners

import com.talrerel.osmose.android.activities.fragments.BarCodeFragment.BarCodeView

object BarCodeStopFunction : (BarCodeView) -> Unit {
    override fun invoke(view: BarCodeView) {
        view.preview.stop()
    }
}
