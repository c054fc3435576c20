// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (Play Services Vision is not on this
// machine): it reports itself not operational and reads no code.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {
    private BarcodeDetector() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
