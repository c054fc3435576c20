/*
 * On click, for each given catalog, turns on its price display, passes null as its price
 * coefficient and turns off its default-currency flag in the app preferences. It then calls
 * Model.invalidatePriceDisplay once and opens the cart through the controller.
 */
package app.catalog.controller

import android.view.View
import app.preferences2.AppPreferences
import app.ui.util.ResourceUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * Listener updating the price display settings of the given catalogs.
 */
internal class AddCatalogsClickListener(private val controller: RecapControllerImpl,
                                        private val catalogs: List<Catalog>) : View.OnClickListener {

    override fun onClick(view: View?) {

        for (catalog in catalogs) {

            AppPreferences.setBooleanAppParameter(
                    controller.context(),
                    AppPreferences.keyForCatalogPriceDisplay(catalog),
                    true)

            ResourceUtils.setPriceCoefficient(controller.context(), catalog, null)

            AppPreferences.setBooleanAppParameter(
                    controller.context(),
                    AppPreferences.keyForCatalogDefaultCurrency(catalog),
                    false)

        }

        // Runs after the loop, so with an empty catalog list it still runs and the cart still
        // opens.
        Model.invalidatePriceDisplay()

        controller.goToCart()

    }

}
