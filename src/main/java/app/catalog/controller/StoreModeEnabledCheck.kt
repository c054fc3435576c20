/*
 * Reports whether store mode is enabled, asking the model controller and ignoring the passed
 * context.
 */
package app.catalog.controller

import android.content.Context
import com.talrerel.osmose.core.model.application.Model

internal object StoreModeEnabledCheck : Function1<Context, Boolean> {
    override fun invoke(context: Context): Boolean {
        return Model.controller().isStoreModeEnabled
    }
}
