/*
 * Reports whether the custom preferences mark the given context as a tablet.
 */
package app.catalog.controller

import android.content.Context
import app.preferences.CustomAppPreferences

object ScreenSizeFunction : Function1<Context, Boolean> {
    override fun invoke(it: Context) = CustomAppPreferences.isTablet(it)

}
