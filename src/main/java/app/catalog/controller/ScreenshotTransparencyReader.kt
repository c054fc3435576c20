/*
 * Reads the app parameter that says whether screenshot output is transparent, using the given
 * context.
 */
package app.catalog.controller

import android.content.Context
import app.preferences2.AppPreferences

object ScreenshotTransparencyReader : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        val key = "SCREENSHOTATOR_OUTPUT_TRANSPARENT"
        return AppPreferences.getBooleanAppParameter(
            context,
            key
        )
    }
}
