package app.configuration.report

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Predicate

/**
 * Keeps only furniture whose internal reference is not among the excluded products.
 */
class UnexcludedFurnitureFilter(val settings: ConfigurationBatchSettings) : Predicate<Furniture> {
    /**
     * Matching is by exact internal reference; an empty exclusion list keeps every furniture.
     */
    override fun test(furniture: Furniture): Boolean {
        return !settings.productsToExclude.contains(furniture.internalReference())
    }
}
