// Stand-in for com.google.android.gms.vision.barcode.Barcode (Play Services Vision): a read code.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
