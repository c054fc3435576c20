package app.fields.switches

import app.barcode.BarcodeTrackerFactory

interface BarcodesController : BaseController, BarcodeTrackerFactory.ScanListener {
    /** The state of the scanner screen. */
    val state: BarcodeState

    /**
     * Barcode state starts enabled; setLabel ignores its argument and does nothing.
     */
    class BarcodeState {
        var enabled: Boolean = true

        /** Set when the screen comes back, so the scan results are read again. */
        var needsRefresh: Boolean = false

        fun setLabel(label: String) {}
    }
}
