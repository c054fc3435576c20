package com.talrerel.osmose.core.model

import app.function.BiFunction
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Job 5: the recap of a configured furniture in a project, and its report. */
@RunWith(RobolectricTestRunner::class)
class RecapViewsTest {

    @Test
    fun classicRecapListsFurnitureThenShadeHeaderThenTheShade() {
        ModelFixture.install()
        val configuration = ModelFixture.sofaConfiguration()
        ModelFixture.dressSeat(configuration, ModelFixture.shade(21, "RED", BigDecimal("10")))
        val project = Project()

        val recap = ProjectRecapView.classicUsage(configuration, project)

        assertEquals(
            listOf(ConfigurationViewType.FURNITURE, ConfigurationViewType.SHADE_HEADER, ConfigurationViewType.SHADE),
            recap.items.map { it.type }
        )
        assertEquals("RED", (recap.items[2] as ConfigurationViewPart).part.reference())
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

        assertEquals(
            "opt_type,furniture_reference,furniture_id,location,part_reference,part_name\n" +
                "shade,SOFA-3,100,C|SEAT,RED,Fabric RED\n",
            ConfigurationReport.toCSV(report, true, true, false)
        )
    }
}
