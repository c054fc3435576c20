// Stand-in for com.google.ar.core.Session (ARCore is a device service, not served here): like the
// ArCoreApk stand-in, the device answers as one that cannot run ARCore, so no session opens.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;

public class Session {
    public Session(Context context) throws UnavailableDeviceNotCompatibleException {
        // The constructor always throws UnavailableDeviceNotCompatibleException, unlike ARCore,
        // which opens a session on a supported device.
        throw new UnavailableDeviceNotCompatibleException("ARCore is not available on this device");
    }

    public void configure(Config config) {
    }

    public void resume() throws CameraNotAvailableException {
    }

    public void pause() {
    }

    /** The camera configuration of the session; there is none here, as no session opens. */
    public CameraConfig getCameraConfig() {
        throw new IllegalStateException("ARCore is not available on this device");
    }
}
