/*
 * Runs a camera barcode scanner inside a fragment. onAttach fetches the barcodes controller, and
 * onCreateView hands that controller to the tracker factory as its listener before building a
 * detector and camera source, so onAttach must have run first. The preview starts the camera
 * source in onResume, stops it in onPause, and is released in onDestroy once the listener has been
 * cleared.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import app.catalog.controller.BarcodesControllerImpl
import com.talrerel.osmose.android.interfaces.controllers.BarcodesController
import app.fields.switches.BaseController
import com.talrerel.osmose.android.maga.R
import app.barcode.BarcodeTrackerFactory
import com.talrerel.osmose.android.util.camera.CameraSourcePreview
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView

class BarCodeFragment : BaseFragment<BarCodeFragment.BarCodeView>() {
    internal var cameraSource: CameraSource? = null
    private var controller: BarcodesController? = null
    private val trackerFactory = BarcodeTrackerFactory()

    override fun createViewInternal(root: View): BarCodeView {
        return BarCodeView(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The `as` cast throws ClassCastException if the placement returns any other type.
        controller = baseController.getController(BaseController.ControllerPlacement.BARCODES) as BarcodesController
        // A controller that is not ready is shown first; the cast assumes every BarcodesController
        // here is also a BarcodesControllerImpl.
        if (!controller!!.isReady) {
            (controller!! as BarcodesControllerImpl).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_barcode)
        withViewSafe {
            preview.setBackgroundColor(0)
            sight.painter = TalrerelAnimatedView.WhitePagePainter(
                resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_size),
                resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_thickness)
            )
            // Needs the context and the controller that onAttach set, because the controller
            // becomes the tracker listener here.
            createCamera()
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the controller from the tracker factory before the preview is released.
        trackerFactory.listener = null
        withViewSafe { preview.release() }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach, and onAttach looks it up again on the next attach.
        controller = null
    }

    override fun onPause() {
        super.onPause()
        withViewSafe { preview.stop() }
    }

    override fun onResume() {
        super.onResume()
        // cameraSource was built in onCreateView, which runs before onResume, so the same source
        // is restarted after every pause.
        withViewSafe { preview.start(cameraSource) }
    }

    private fun createCamera() {
        val context = context!!
        val applicationContext = context.applicationContext
        trackerFactory.listener = controller
        val barcodeDetector = BarcodeDetector.Builder(applicationContext).build()
        // The MultiProcessor asks trackerFactory for a tracker for each detected barcode, so
        // results reach whatever listener the factory holds.
        barcodeDetector.setProcessor(MultiProcessor.Builder<Barcode>(trackerFactory).build())
        // A non-operational detector only triggers a toast; the camera source is still built with
        // it.
        if (!barcodeDetector.isOperational) {
            Toast.makeText(
                activity,
                getString(R.string.error_generic),
                Toast.LENGTH_SHORT
            ).show()
        }
        cameraSource = CameraSource.Builder(
            applicationContext,
            barcodeDetector
        ).setFacing(0).setAutoFocusEnabled(true).build()
    }

    /**
     * Both views are looked up on first access, and the `!!` throws if the layout lacks either id.
     */
    class BarCodeView(root: View) : FragmentViewContent(root) {
        internal val preview: CameraSourcePreview by lazy {
            findView<CameraSourcePreview>(R.id.fragment_barcode_preview)!!
        }
        internal val sight: TalrerelAnimatedView by lazy {
            findView<TalrerelAnimatedView>(R.id.fragment_barcode_search_sight)!!
        }
    }

    companion object {
        fun newInstance(): BarCodeFragment {
            return BarCodeFragment()
        }
    }
}
