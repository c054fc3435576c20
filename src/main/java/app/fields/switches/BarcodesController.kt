package app.fields.switches

import app.barcode.BarcodeTrackerFactory

interface BarcodesController : BaseController, BarcodeTrackerFactory.ScanListener {
    /**
     * Barcode state starts enabled; setLabel ignores its argument and does nothing.
     */
    class BarcodeState {
        var enabled: Boolean = true

        fun setLabel(label: String) {}
    }
}
