package app.catalog.controller

import android.content.Context
import app.preferences2.AppPreferences
import com.talrerel.osmose.android.maga.R

class FilterOrderIndexFunction constructor(
    val controller: SettingsControllerImpl
) : (Context) -> Int {

    override fun invoke(context: Context): Int {
        // Returns -1 when the stored filter order is not among the configured values.
        return ArrayHelper
            .asList(*controller.getStringArray(R.array.filter_order_values))
            .indexOf(AppPreferences.getFilterOrder(context).toString())
    }
}
