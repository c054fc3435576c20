// Stand-in for com.google.android.gms.vision.Tracker (Play Services Vision): follows one detected item.
package com.google.android.gms.vision;

public class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onDone() {
    }
}
