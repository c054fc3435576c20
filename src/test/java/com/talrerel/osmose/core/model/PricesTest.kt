/*
 * Checks how a configuration's prices are summed. ModelFixture.install returns the app settings
 * whose coefficient and ecotax mode the prices read. A sofa configuration is then built with a
 * furniture price and ecotax, and shades are dressed on its seat. price() or prices() is read
 * last, once every setting and part is in place. A priced theme loaded into the configuration
 * changes what the unit details report.
 */
package com.talrerel.osmose.core.model

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode
import com.talrerel.osmose.core.model.objects.server.Theme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Job 3: prices of a configured furniture. */
@RunWith(RobolectricTestRunner::class)
class PricesTest {

    @Test
    fun totalAddsTheFurnitureScaledByTheCatalogCoefficientAndItsShades() {
        val app = ModelFixture.install()
        app.coefficient = BigDecimal("1.2")
        app.ecotax = EcotaxMode.TO_INCLUDE
        val configuration = ModelFixture.sofaConfiguration(price = BigDecimal("100"), ecotax = BigDecimal("5"))
        ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))

        // Furniture: 100 x 1.2 + 5 of ecotax; shade: 10 x 1.2.
        assertEquals(0, BigDecimal("137").compareTo(configuration.price()))
        // compareTo is used instead of equals so that 5 and 5.00 count as equal. The ecotax part
        // stays 5 though the coefficient is 1.2, which is why the total above is 120 + 5 + 12 =
        // 137; scaling the ecotax would give 138.
        assertEquals(0, BigDecimal("5").compareTo(configuration.prices().furniture().ecotax()))
    }

    @Test
    fun ecotaxAlreadyIncludedIsNotAddedAgain() {
        val app = ModelFixture.install()
        app.ecotax = EcotaxMode.ALREADY_INCLUDED
        val configuration = ModelFixture.sofaConfiguration(price = BigDecimal("100"), ecotax = BigDecimal("5"))

        // With ALREADY_INCLUDED the 5 of ecotax passed in is not added to the 100; the coefficient
        // is left as ModelFixture.install sets it.
        assertEquals(0, BigDecimal("100").compareTo(configuration.price()))
    }

    @Test
    fun unitDetailsShowTheShadeUnitPriceUnderAPricedTheme() {
        ModelFixture.install()
        val configuration = ModelFixture.sofaConfiguration()
        // A priced theme makes the shade part prices ignored in the totals.
        val theme = Theme(Theme.ThemeTempData().apply { initAsEmpty(); id = 5; name = "Red sofa"; price = Optional.of(BigDecimal("40")) })
        configuration.themeInstance().loadFrom(theme)
        val red = ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10"), BigDecimal("3"), "m2"))
        red.setSurfaceToFill(Optional.of(BigDecimal("10")))

        // The expected text shows 4 units at the shade's own unit price of EUR 10.00, even under
        // the priced theme. The count comes from the surface of 10 set above together with the
        // shade's data.
        assertEquals(
            Optional.of("4 m2 : 4 x EUR 10.00"),
            configuration.prices().parts().numberOfUnitsDetails(red, true)
        )
    }
}
