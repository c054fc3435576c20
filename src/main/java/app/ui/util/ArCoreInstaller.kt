/*
 * Checks during app opening whether the device supports ARCore, asks ARCore to install or update
 * itself when it does, and then reports the result. checkArCoreCompatibility polls until the
 * availability answer is final, records it in analytics and in the compatible flag, then calls
 * requestInstallation. Every final outcome goes through onArCoreInstallStateReady, which stores
 * the installed flag in preferences, refreshes AR in Controller and notifies the opening manager.
 * An INSTALL_REQUESTED result returns without notifying, so readiness waits for a later
 * requestInstallation call. reset must run before a new opening so the flags and the install
 * prompt start fresh.
 */
package app.ui.util

import android.util.Log
import app.analytics.Analytics
import app.analytics.Analytics2.MarkerlessStatus
import app.analytics.Controller
import app.preferences2.AppPreferences
import com.google.ar.core.ArCoreApk
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * Utility class used to manage install of ARCore when starting app.
 */
class ArCoreInstaller(
    val openingManager: AppOpeningManager
) {
    var compatibilityChecked: Boolean = false
    /**
     * Set to true only in onArCoreInstallStateReady, before Controller.refreshAr and the opening
     * manager are called.
     */
    var installStateReady: Boolean = false
    var compatible: Boolean = false
    var installed: Boolean = false
    /**
     * Passed to ArCoreApk.requestInstall as the user-requested flag, so only the first request may
     * prompt the user; after any request it is false until reset.
     */
    var installRequestAllowed: Boolean = true

    //==============================================================================================
    // Private Methods
    //==============================================================================================

    /**
     * Forgets the checks made, before a new opening.
     */
    fun reset() {
        compatibilityChecked = false
        installStateReady = false
        compatible = false
        installed = false
        installRequestAllowed = true
    }

    /**
     * Needs openingManager.activity to be non-null; the !! calls throw otherwise. The preference
     * is written and installStateReady set before anything else is told.
     */
    private fun onArCoreInstallStateReady() {
        if (compatible) {
            Log.d("ARCore", "ARCore is ${if (installed) "" else "not "}installed")
        }

        AppPreferences.setBooleanAppParameter(
            openingManager.activity!!,
            "IS_AR_CORE_AVAILABLE",
            installed
        )

        installStateReady = true

        Controller.refreshAr(openingManager.activity!!)

        openingManager.onARCoreInstallStateReady()
    }

    //==============================================================================================
    // Public methods
    //==============================================================================================

    fun checkArCoreCompatibility() {
        val arCoreApk = ArCoreApk.getInstance()
        val availability: ArCoreApk.Availability = arCoreApk.checkAvailability(openingManager.activity)

        if (availability.isTransient) {
            // Re-query at 5Hz while compatibility is checked in the background.
            Log.d("ARCore", "Availability is not ready yet !")
            // The posted runnable re-runs this whole method, so polling at 200 ms continues until
            // ARCore gives a non-transient answer.
            openingManager.handler.postDelayed(
                {
                    checkArCoreCompatibility()
                }, 200
            )
            return
        }

        // Non-transient unknown answers, such as a timeout or an error, are reported as UNKNOWN
        // and leave compatible false.
        Analytics.setMarkerlessARSupport(
            when {
                availability.isSupported -> MarkerlessStatus.SUPPORTED
                availability.isUnsupported -> MarkerlessStatus.UNSUPPORTED
                else -> MarkerlessStatus.UNKNOWN
            }
        )

        // isSupported also covers a supported device whose ARCore is missing or too old, which is
        // why installation is requested next.
        compatible = availability.isSupported
        compatibilityChecked = true

        Log.d("ARCore", "This device is ${if (compatible) "" else "not "}compatible with ARCore")

        this.requestInstallation()
    }

    /**
     * Requests ARCore installation or updating of ARCore.
     */
    fun requestInstallation() {
        if (compatible) {
            Log.d("ARCore", "Start checking ARCore installation state")

            try {
                when (ArCoreApk.getInstance().requestInstall(
                    openingManager.activity,
                    installRequestAllowed
                )) {
                    ArCoreApk.InstallStatus.INSTALLED -> {
                        installed = true
                        onArCoreInstallStateReady()
                        return
                    }

                    // ARCore has started its own install flow; readiness is not reported here,
                    // only after a later requestInstallation call.
                    ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                        installRequestAllowed = false
                        return
                    }
                    else -> Unit
                }

                installRequestAllowed = false
            } catch (e: UnavailableUserDeclinedInstallationException) {
                installed = false
                onArCoreInstallStateReady()
            } catch (e: UnavailableDeviceNotCompatibleException) {
                installed = false
                onArCoreInstallStateReady()
            }
        } else {
            installed = false
            onArCoreInstallStateReady()
        }
    }

}
