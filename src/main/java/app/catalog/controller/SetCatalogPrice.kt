/*
 * Stores a new price coefficient for one catalog. The Double is converted with the
 * BigDecimal(Double) constructor, which keeps its exact binary value, so 0.1 becomes
 * 0.1000000000000000055….
 */
package app.catalog.controller

import android.content.Context
import app.ui.util.ResourceUtils
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal

class SetCatalogPrice(private val catalog: Catalog) : (Context, Double) -> Unit {
    override fun invoke(context: Context, value: Double) {
        ResourceUtils.setPriceCoefficient(context, catalog, BigDecimal(value))
    }
}
