// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Play Services is not on this
// machine): it answers SERVICE_MISSING, and its error dialog is a plain dialog of the activity.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always answers SERVICE_MISSING; the real class checks the device's installed Play
        // services.
        return ConnectionResult.SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new Dialog(activity);
    }
}
