/*
 * Reads the stored antialiasing flag from app preferences for a given context and returns it
 * untyped.
 */
package app.catalog.controller

import android.content.Context
import app.preferences2.AppPreferences

object AntialiasSettingFunction : Function1<Context, Any?> {
    override fun invoke(it: Context): Any? =
        AppPreferences.getBooleanAppParameter(it, "ANTIALIAS_ACTIVATION")

}
