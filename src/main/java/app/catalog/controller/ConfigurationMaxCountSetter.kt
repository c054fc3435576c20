/*
 * Stores a count as the integer app parameter CONFIGURATION_MAX_COUNT, truncating the Double
 * toward zero, so 3.9 is saved as 3.
 */
package app.catalog.controller

import android.content.Context
import app.preferences2.AppPreferences

object ConfigurationMaxCountSetter : Function2<Context, Double, Unit> {
    override fun invoke(context: Context, count: Double) {
        AppPreferences.setIntAppParameter(
            context,
            "CONFIGURATION_MAX_COUNT",
            count.toInt()
        )
    }
}
