/*
 * Reads the stored maximum configuration count as an integer and widens it to a Double.
 */
package app.catalog.controller

import android.content.Context
import app.preferences2.AppPreferences

object MaxCountFunction : Function1<Context, Double> {
    override fun invoke(it: Context) = AppPreferences.getIntAppParameter(it, "CONFIGURATION_MAX_COUNT").toDouble()

}
