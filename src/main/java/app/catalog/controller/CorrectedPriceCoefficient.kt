/*
 * Supplies the model's corrected price coefficient for one fixed catalog as a Double; the context
 * argument is not used.
 */
package app.catalog.controller

import android.content.Context
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.server.Catalog

class CorrectedPriceCoefficient(private val catalog: Catalog) : (Context) -> Double {
    override fun invoke(context: Context): Double =
        Model.instance().correctedPriceCoefficient(catalog).toDouble()
}
