/*
 * Exercises configuration ids, copies and option selection on fixtures from ModelFixture. Before
 * each test, setUp installs the fixture, and each test then builds a fresh sofa configuration and
 * dresses its seat zone with shades. The tests check the CLASSIC id text, and that a part id reads
 * back to the same instance. They also check that instance state is copied rather than shared,
 * that an id counts as reference-only, and which option the option manager selects, with the
 * resulting reference and price.
 */
package com.talrerel.osmose.core.model

import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.objects.runtime.OptionManager
import com.talrerel.osmose.core.model.objects.server.Option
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

/** Job 2: configuring a furniture (parts, options), and its stored id read back. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationConversionTest {

    @Before
    fun setUp() {
        // Each test builds its configuration from the installed fixture, so the install runs
        // first.
        ModelFixture.install()
    }

    @Test
    fun dressedSofaIsStoredAsFurnitureStyleZoneAndShade() {
        val configuration = ModelFixture.sofaConfiguration()
        val red = ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))

        val id = configuration.convert.configurationId(ConfigurationIdStyle.CLASSIC)

        // The trailing segment carries the shade reference, RED.
        assertEquals("SOFA3||C||S|SEAT|RED", id)
        // The product reference read back is the leading segment of the id.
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
        // The same seat zone is dressed twice, first with RED and then with BLUE.
        val configuration = ModelFixture.sofaConfiguration()
        ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))
        ModelFixture.dressSeat(configuration, ModelFixture.shade(22, "BLUE", BigDecimal("12")))

        // Only one shade remains, and the id now ends in BLUE, so the second dressing replaced the
        // first instead of adding to it.
        assertEquals(1, configuration.shades().size)
        assertEquals("SOFA3||C||S|SEAT|BLUE", configuration.convert.configurationId(ConfigurationIdStyle.CLASSIC))
    }

    @Test
    fun rotatingAnInstanceOnACopyLeavesTheOriginalUnrotated() {
        val configuration = ModelFixture.sofaConfiguration()
        // Instance 7 is made opaque before the copy, so the copy must carry that state.
        configuration.instanceState(7).setOpaque(true)

        val copy = configuration.copy()
        copy.instanceState(7).setRotated(true)

        assertTrue(copy.instanceState(7).isOpaque())
        // Rotating the copy's instance must not reach the original, so each configuration holds
        // its own instance state.
        assertFalse(configuration.instanceState(7).isRotated())
    }

    @Test
    fun onlyAnIdWithoutPartsIsAReferenceOnly() {
        assertTrue(ConfigurationConverter.isRefOnly("SOFA3"))
        // Any id with part segments is not reference-only.
        assertFalse(ConfigurationConverter.isRefOnly("SOFA3||C||S|SEAT|RED"))
    }

    @Test
    fun optionMatchingTheChosenFabricGivesTheFurnitureItsReferenceAndPrice() {
        // The base price of 100 gives way to the matching option's price. With BLUE chosen, that
        // is the option's 170 plus the shade's 12, giving 182.
        val configuration = ModelFixture.sofaConfiguration(price = BigDecimal("100"), ecotax = null)
        val sofa = configuration.furniture()
        val red = OptionManager.OptionParams(1).apply { shadeReferences = "RED" }
        // The two parameter sets differ only in shadeReferences, so the placed shade alone decides
        // which candidate matches.
        val blue = OptionManager.OptionParams(1).apply { shadeReferences = "BLUE" }
        // Candidates are added, then the manager initialised and refreshed, as the option data loader does.
        sofa.optionManager().addCandidates(listOf(
            OptionManager.Candidate(Option(1, BigDecimal("150"), null, "SOFA3-RED", null, null), red),
            OptionManager.Candidate(Option(2, BigDecimal("170"), null, "SOFA3-BLUE", null, null), blue),
        ))
        sofa.optionManager().initialize()

        ModelFixture.dressSeat(configuration, ModelFixture.shade(22, "BLUE", BigDecimal("12")))
        // The refresh comes after the dressing, so the selection follows the BLUE shade that is
        // now placed.
        sofa.optionManager().refreshSelection()

        assertEquals("SOFA3-BLUE", sofa.reference())
        // compareTo is used because BigDecimal equals also compares scale.
        assertEquals(0, BigDecimal("182").compareTo(configuration.price()))
    }

    @Test
    fun optionsOfAShadeNotYetPlacedAreRefreshed() {
        // A shade read for a chooser list is not linked to a configuration, so it has no catalog.
        val blue = ModelFixture.shade(22, "BLUE", BigDecimal("12"))
        blue.optionManager().addCandidates(listOf(
            OptionManager.Candidate(Option(3, BigDecimal("15"), null, "BLUE-XL", null, null), OptionManager.OptionParams(22)),
        ))
        blue.optionManager().initialize()

        // The refresh must work on a shade with no configuration and still select its single
        // candidate.
        blue.optionManager().refreshSelection()

        assertEquals(3L, blue.optionManager().selected().id)
    }
}
