package app.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.talrerel.osmose.android.activities.LinkActivity;

import app.catalog.controller.BarcodesControllerImpl;
import app.fields.switches.BarcodesController;

/**
 * Builds one BarcodeTracker per detected barcode, and every tracker reports to the single listener
 * set here.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    public ScanListener listener;

    public interface ScanListener {
    }

    public class BarcodeTracker extends Tracker<Barcode> {
        @Override
        public void onNewItem(int id, Barcode barcode) {
            if (listener != null) {
                // the listener is always the project fragment
                BarcodesControllerImpl fragment = (BarcodesControllerImpl) listener;
                String code = barcode.rawValue;
                // A scan is handled only while the barcode state is enabled and the code is non-empty.
                // Clearing enabled before setLabel means later detections of the same or another
                // barcode are ignored until the session is reactivated.
                if (fragment.getState().getEnabled() && code != null && code.length() > 0) {
                    BarcodesController.BarcodeState session = fragment.getState();
                    session.setEnabled(false);
                    session.setLabel(code);
                    LinkActivity.launcher.start(fragment.getActivity(), code);
                }
            }
        }
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeTracker();
    }

    public final void setListener(ScanListener scanListener) {
        this.listener = scanListener;
    }
}
