package com.talrerel.osmose.core.model

import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter.ConfigurationIdStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Job 2: a configured furniture, turned into its stored id and read back. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationConversionTest {

    @Before
    fun setUp() {
        ModelFixture.install()
    }

    @Test
    fun dressedSofaIsStoredAsFurnitureStyleZoneAndShade() {
        val configuration = ModelFixture.sofaConfiguration()
        val red = ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))

        val id = configuration.convert.configurationId(ConfigurationIdStyle.CLASSIC)

        assertEquals("SOFA3||C||S|SEAT|RED", id)
        assertEquals("SOFA3", ConfigurationConverter.readProductReference(id))
        // The part text read back lands on the same seat instance, with the same shade reference.
        val partText = configuration.convert.configurationIdOfPart(red.relationship(), red, ConfigurationIdStyle.CLASSIC)
        val read = configuration.convert.readPartConfigurationId(null, partText)
        assertEquals(ModifiableType.SHADES, read.type)
        assertEquals("RED", read.partAsText)
        assertEquals(red.relationship(), read.partInstance)
    }

    @Test
    fun anotherShadeOnTheSameZoneReplacesTheFirst() {
        val configuration = ModelFixture.sofaConfiguration()
        ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))
        ModelFixture.dressSeat(configuration, ModelFixture.shade(22, "BLUE", BigDecimal("12")))

        assertEquals(1, configuration.shades().size)
        assertEquals("SOFA3||C||S|SEAT|BLUE", configuration.convert.configurationId(ConfigurationIdStyle.CLASSIC))
    }

    @Test
    fun onlyAnIdWithoutPartsIsAReferenceOnly() {
        assertTrue(ConfigurationConverter.isRefOnly("SOFA3"))
        assertFalse(ConfigurationConverter.isRefOnly("SOFA3||C||S|SEAT|RED"))
    }
}
