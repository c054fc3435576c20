package app.catalog.controller

import android.content.Context
import app.preferences.INNAppPreferences

object ScreenSizeFunction : Function1<Context, Boolean> {
    /**
     * Reports whether the device counts as a tablet.
     */
    override fun invoke(it: Context) = INNAppPreferences.isTablet(it)

}
