package com.talrerel.osmose.core.model

import com.talrerel.osmose.core.model.enums.prices.EcotaxMode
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
        assertEquals(0, BigDecimal("5").compareTo(configuration.prices().furniture().ecotax()))
    }

    @Test
    fun ecotaxAlreadyIncludedIsNotAddedAgain() {
        val app = ModelFixture.install()
        app.ecotax = EcotaxMode.ALREADY_INCLUDED
        val configuration = ModelFixture.sofaConfiguration(price = BigDecimal("100"), ecotax = BigDecimal("5"))

        assertEquals(0, BigDecimal("100").compareTo(configuration.price()))
    }
}
