/*
 * Starts the camera preview of a barcode view from the fragment's camera source. When Google Play
 * services are not usable on the device, it first shows the services error dialog for that result
 * code.
 */
package app.fragments.listeners

import android.app.Dialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.CameraSource
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment.BarCodeView
import java.io.IOException

class BarCodeStartScanFunction constructor(private val fragment: BarCodeFragment) :
    (BarCodeView) -> Unit {
    override fun invoke(view: BarCodeView) {
        val apiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val code: Int = apiAvailability.isGooglePlayServicesAvailable(view.context.applicationContext)
        if (code != ConnectionResult.SUCCESS) {
            // 9001 is the request code of the error dialog
            val dialog: Dialog =
                apiAvailability.getErrorDialog(this@BarCodeStartScanFunction.fragment.activity, code, 9001)
            dialog.show()
        }
        val cameraSourceStarted: CameraSource? = this@BarCodeStartScanFunction.fragment.cameraSource
        // A null camera source leaves nothing to start. If starting throws IOException, the source
        // is released and the fragment's field is set to null, so later calls skip the start until
        // the fragment is given a new source.
        cameraSourceStarted?.let {
            try {
                view.preview.start(this@BarCodeStartScanFunction.fragment.cameraSource)
            } catch (e: IOException) {
                cameraSourceStarted.release()
                this@BarCodeStartScanFunction.fragment.cameraSource = null
            }
        }
    }
}
