/*
 * Opens a URL in whatever app handles ACTION_VIEW and returns whether an activity was started. A
 * URL that fails isValidUrl returns false silently. A URL with no handling app shows a generic
 * error toast and also returns false.
 */
package app.ui.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.talrerel.osmose.android.maga.R

object UrlLauncher {

    @JvmStatic
    fun openUrl(activity: Activity, url: String?): Boolean {
        var isOpen: Boolean = false

        if (url.isValidUrl) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

            try {
                activity.startActivity(intent)
                isOpen = true
            } catch (exception: ActivityNotFoundException) {
                Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show()
            }
        }
        return isOpen
    }
}
