/*
 * Checks the recap and report built for a sofa configuration from ModelFixture.
 * ProjectRecapView.classicUsage gives the recap rows, and ConfigurationReport turns shades found
 * per instance into CSV. The tests check the order of row types, and that shades on the frame and
 * on a cushion sharing an everywhere zone each keep a row. They also check that building a recap
 * leaves a configuration findable as a hash map key. Finally,
 * RecapControllerImpl.projectPreparation must keep the chosen configuration's id and map entry
 * while its view gets another configuration.
 */
package com.talrerel.osmose.core.model

import app.catalog.controller.RecapControllerImpl
import app.configurator.state.ProjectState
import app.fields.switches.BaseController
import app.function.BiFunction
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap

/** Job 5: the recap of a configured furniture in a project, and its report. */
@RunWith(RobolectricTestRunner::class)
class RecapViewsTest {

    @Test
    fun classicRecapListsFurnitureThenShadeHeaderThenTheShade() {
        ModelFixture.install()
        val configuration = ModelFixture.sofaConfiguration()
        ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))
        val project = Project()

        // The project is new and empty, so the rows come from the configuration alone.
        val recap = ProjectRecapView.classicUsage(configuration, project)

        assertEquals(
            listOf(ConfigurationViewType.FURNITURE, ConfigurationViewType.SHADE_HEADER, ConfigurationViewType.SHADE),
            recap.items.map { it.type }
        )
        // Row 2 is the shade row, cast to reach the part it shows.
        assertEquals("RED", (recap.items[2] as ConfigurationViewPart).part.reference())
    }

    @Test
    fun twoShadesOnAZoneAppliedEverywhereKeepARowEach() {
        ModelFixture.install()
        val configuration = ModelFixture.sofaConfiguration()
        // The seat zone applies everywhere: on the frame and on a cushion that carries it too.
        val seat = ModelFixture.seatZone(autoApplyEverywhere = true)
        // The frame's seat zone is replaced by one that applies everywhere.
        configuration.structure().zones[ModelFixture.SEAT_ZONE_ID] = seat
        val cushion = Accessory(Accessory.AccessoryTempData().apply {
            initAsEmpty()
            id = 30
            name = "Cushion"
            relationship = PartInstance.from(Optional.of(31L), PartInstance.PartLocation(1, -1, emptyList()), PartInstance.PartCompatibility(-1, -1))
        })
        // The cushion carries the same zone object under the seat zone's id.
        cushion.zones[seat.id()] = seat
        configuration.storeDisplayedPart(cushion)
        ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))
        // BLUE is placed on the cushion's seat zone, while RED went on the frame's.
        configuration.storeDisplayedPart(ModelFixture.shade(22, "BLUE", BigDecimal("10")).copyWithoutRuntimeInfo(PartInstance.from(configuration, cushion, seat)))

        val recap = ProjectRecapView.classicUsage(configuration, Project())

        // Only shade rows are kept, reduced to their part references.
        val shades = recap.items.filter { it.type == ConfigurationViewType.SHADE }.map { (it as ConfigurationViewPart).part.reference() }
        assertEquals(setOf("RED", "BLUE"), shades.toSet())
    }

    @Test
    fun reportListsEachDressableZoneWithThePartShownThere() {
        ModelFixture.install()
        val configuration = ModelFixture.sofaConfiguration()
        ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))
        val report = ConfigurationReport(configuration)
        val shadesAt = BiFunction<Configuration, PartInstance, List<BasePart<*>>> { c, instance ->
            listOfNotNull(c.shades()[instance])
        }

        report.generateData(null, shadesAt, false)

        // The header is followed by one row: the RED shade at location C|SEAT on furniture SOFA-3,
        // id 100.
        assertEquals(
            "opt_type,furniture_reference,furniture_id,location,part_reference,part_name\n" +
                "shade,SOFA-3,100,C|SEAT,RED,Fabric RED\n",
            ConfigurationReport.toCSV(report, true, true, false)
        )
    }

    @Test
    fun aConfigurationChosenForTheRecapIsStillFoundOnceItsRecapIsBuilt() {
        ModelFixture.install()
        val configuration = ModelFixture.sofaConfiguration()
        ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))
        // The recap screen keeps the configurations it offers in a hash map, as RecapControllerImpl does.
        val chosen = ConcurrentHashMap<Configuration, Boolean>()
        // The entry is stored before the recap is built. If building changed the configuration's
        // hashCode, the lookup below would miss it.
        chosen[configuration] = true

        ProjectRecapView.classicUsage(configuration, Project())

        assertEquals(true, chosen[configuration])
    }

    @Test
    fun preparingTheRecapKeepsTheIdOfTheChosenConfiguration() {
        ModelFixture.install()
        val configuration = ModelFixture.sofaConfiguration()
        configuration.setId(5L)
        val recap = RecapControllerImpl(BaseController.ControllerPlacement.RECAP_CART)
        recap.state = ProjectState()
        recap.pendingData.name = "Living room"
        // This configuration is marked as chosen in the controller's own map.
        recap.configurations[configuration] = true

        val views = ArrayList<ProjectRecapView>()
        // blockingAwait waits for the preparation to complete.
        recap.projectPreparation(views).blockingAwait()

        assertEquals(5L, configuration.id)
        assertEquals(true, recap.configurations[configuration])
        // single requires exactly one view. Its configuration has id -1 while the chosen one keeps
        // 5, so the view holds another object.
        assertEquals(-1L, views.single().configuration.id)
    }
}
