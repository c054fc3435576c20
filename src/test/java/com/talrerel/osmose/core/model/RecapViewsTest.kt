package com.talrerel.osmose.core.model

import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Job 5: the recap of a configured furniture in a project. */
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
}
