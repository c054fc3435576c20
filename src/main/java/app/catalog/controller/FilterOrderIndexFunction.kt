/*
 * Finds where the saved filter order preference sits in filter_order_values by comparing string
 * forms; it returns -1 when the stored value is not listed.
 */
package app.catalog.controller

import android.content.Context
import app.preferences.CustomAppPreferences
import com.talrerel.osmose.android.maga.R

class FilterOrderIndexFunction constructor(
    val controller: SettingsControllerImpl
) : (Context) -> Int {

    override fun invoke(context: Context): Int {
        return java.util.Arrays
            .asList(*controller.getStringArray(R.array.filter_order_values))
            .indexOf(CustomAppPreferences.getFilterOrder(context).toString())
    }
}
