/*
 * Runtime permission requests for storage and camera, each tied to a fixed request code, with
 * follow-up work run once the system reports a grant. Each request method either returns true
 * right away when the permission is already held, or stores its onGranted callback in callbacks
 * under its code, asks the system and returns false. The host activity must pass its result to
 * onRequestPermissionsResult. That method picks the denial message for the code, removes and runs
 * the stored callback on a grant, or shows the message on a denial.
 */
package app.permission.camera

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.ui.contracts.CatalogView
import app.util.AppUtils
import sdk.PermissionStrings
import text.PreferenceHookHolder
import sdk.toast.ToastPresenterHolder
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

object PermissionManager {

    /**
     * Pending onGranted callbacks keyed by request code, held softly, so the garbage collector may
     * clear one before the result arrives and it then never runs; a null onGranted is stored as an
     * empty reference.
     */
    val callbacks: ConcurrentMap<Int, SoftReference<(() -> Unit)>> = ConcurrentHashMap()

    fun requestReadStorage(activity: Activity, onGranted: (() -> Unit)?): Boolean {
        // Drops any callback left from an earlier request with this code, so a stale one can't
        // fire for this request; a true return never calls onGranted, so the caller must carry on
        // itself.
        callbacks.remove(1565)
        return if (hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            true
        } else {
            callbacks[1565] = SoftReference(onGranted)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                1565
            )
            false
        }
    }

    fun requestWriteProject(activity: Activity, onGranted: (() -> Unit)?): Boolean {
        callbacks.remove(1564)
        return if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            true
        } else {
            callbacks[1564] = SoftReference(onGranted)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1564
            )
            false
        }
    }

    fun requestWriteScreenshot(activity: Activity, onGranted: (() -> Unit)?): Boolean {
        callbacks.remove(1562)
        return if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            true
        } else {
            callbacks[1562] = SoftReference(onGranted)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1562
            )
            false
        }
    }

    fun requestWriteFileReport(activity: Activity, onGranted: (() -> Unit)?): Boolean {
        callbacks.remove(1563)
        return if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            true
        } else {
            callbacks[1563] = SoftReference(onGranted)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1563
            )
            false
        }
    }

    fun requestCameraOptional(activity: Activity, onGranted: (() -> Unit)?): Boolean {
        callbacks.remove(1566)
        // Unlike the other request methods, this one returns true when the camera is disabled in
        // configuration, even though the permission may not be held.
        val svc = ServiceLocator.get<ApiComponent>()
        // the camera permission is only requested when the configuration enables the camera
        return if
                (svc.isCameraEnabled() &&
                !hasPermission(activity, Manifest.permission.CAMERA)
            ) {
            callbacks[1566] = SoftReference(onGranted)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                1566
            )
            false
        } else {
            true
        }
    }

    fun requestCamera(activity: Activity, onGranted: (() -> Unit)?): Boolean {
        callbacks.remove(1568)
        return if (hasPermission(activity, Manifest.permission.CAMERA)) {
            true
        } else {
            callbacks[1568] = SoftReference(onGranted)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                1568
            )
            false
        }
    }

    fun requestCameraQrcode(activity: Activity, onGranted: (() -> Unit)?): Boolean {
        callbacks.remove(1567)
        return if (hasPermission(activity, Manifest.permission.CAMERA)) {
            true
        } else {
            callbacks[1567] = SoftReference(onGranted)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                1567
            )
            false
        }
    }

    /**
     * Returns false and does nothing for a code not issued here, so the caller can hand it
     * elsewhere. Example: after requestCamera stored a callback under 1568, grantResults
     * [PERMISSION_GRANTED] calls callback(true, 1568) and then that stored callback.
     */
    fun onRequestPermissionsResult(
        activity: Activity?,
        requestCode: Int,
        grantResults: IntArray?,
        callback: ((Boolean, Int) -> Unit)?
    ): Boolean {
        val message: Int

        var handled = true

        when (requestCode) {
            1564 -> {
                message = PermissionStrings.permission_denied_write_project
            }

            1565 -> {
                message = PermissionStrings.permission_denied_read_project
            }

            1568 -> {
                message = PermissionStrings.permission_denied_camera_photo
            }

            1562 -> {
                message = PermissionStrings.permission_denied_write_screenshot
            }

            1563 -> {
                message = PermissionStrings.permission_denied_write_file_report
            }

            1566 -> {
                message = PermissionStrings.permission_denied_camera
            }

            1567 -> {
                message = PermissionStrings.permission_denied_camera_qrcode
            }

            else -> {
                // Zero marks the unhandled case; handled codes always set a message.
                message = 0
                handled = false
            }
        }

        var grantedCallback: SoftReference<(() -> Unit)>? = null

        if (true == handled) {
            // Only the first result is read, since every request here asks for a single
            // permission; a null or empty array counts as a denial.
            if (null != grantResults &&
                grantResults.isNotEmpty() &&
                PackageManager.PERMISSION_GRANTED == grantResults[0]
            ) {
                // Removed only on a grant; after a denial the entry stays, hasPendingCallback
                // keeps reporting it, and the next request with that code removes it.
                grantedCallback = callbacks.remove(requestCode)
                callback?.invoke(true, requestCode)
            } else {
                if (message != 0) {
                    // Throws if activity is null, so callers must pass it whenever a denial can
                    // occur.
                    val context: Activity = activity!!
                    val messageText = if (PreferenceHookHolder.getHook() != null) {
                        // Falls back to the plain resource string when the hook lookup returns
                        // null.
                        AppUtils.getString(context, message, *arrayOf<Any>()) ?: context.getString(message)
                    } else {
                        context.getString(message)
                    }
                    if (ToastPresenterHolder.presenter != null) {
                        // with a presenter installed, only a catalog view shows the message
                        if (context is CatalogView) {
                            AppUtils.showSnackbar(context, messageText, 0, null, null, true, 14, null)
                        }
                    } else {
                        Toast.makeText(
                            context,
                            messageText,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                callback?.invoke(false, requestCode)
            }
        }
        // Runs after the caller's callback, once the map entry is gone; nothing runs if the
        // reference was cleared or never held a callback.
        grantedCallback?.get()?.invoke()
        return handled
    }

    fun hasPermission(activity: Activity, toCheck: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, toCheck) == PackageManager.PERMISSION_GRANTED
    }

    fun hasPendingCallback(requestCode: Int) = callbacks.containsKey(requestCode)
}
