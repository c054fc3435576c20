// Stand-in for com.google.ar.core.ArCoreApk (ARCore is a device service, not served here): the device
// answers as one that cannot run ARCore.
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;

import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

/**
 * Answers every device as one that cannot run ARCore: checkAvailability always gives
 * UNSUPPORTED_DEVICE_NOT_CAPABLE and requestInstall always throws, unlike ARCore, which checks the
 * device.
 */
public class ArCoreApk {
    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public enum Availability {
        UNKNOWN_ERROR,
        UNKNOWN_CHECKING,
        UNKNOWN_TIMED_OUT,
        UNSUPPORTED_DEVICE_NOT_CAPABLE,
        SUPPORTED_NOT_INSTALLED,
        SUPPORTED_APK_TOO_OLD,
        SUPPORTED_INSTALLED;

        public boolean isTransient() {
            return this == UNKNOWN_CHECKING;
        }

        public boolean isSupported() {
            return this == SUPPORTED_NOT_INSTALLED || this == SUPPORTED_APK_TOO_OLD || this == SUPPORTED_INSTALLED;
        }

        public boolean isUnsupported() {
            return this == UNSUPPORTED_DEVICE_NOT_CAPABLE;
        }

        public boolean isUnknown() {
            return this == UNKNOWN_ERROR || this == UNKNOWN_CHECKING || this == UNKNOWN_TIMED_OUT;
        }
    }

    public enum InstallStatus {
        INSTALLED,
        INSTALL_REQUESTED
    }

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        return Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
    }

    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall)
            throws UnavailableDeviceNotCompatibleException, UnavailableUserDeclinedInstallationException {
        throw new UnavailableDeviceNotCompatibleException();
    }
}
