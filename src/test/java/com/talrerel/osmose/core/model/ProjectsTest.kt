/*
 * Checks Project's bookkeeping. addConfiguration gives each configuration a number, and the total
 * price sums them. removeConfiguration tells the ProjectListener. The environment picks its
 * current capture from the user captures once its type is set. setUp installs ModelFixture before
 * each test, because the configurations built here come from it.
 */
package com.talrerel.osmose.core.model

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.interfaces.parts.ProjectListener
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.server.Accessory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.util.Date

/** Job 6: projects holding configurations, and their environment. */
@RunWith(RobolectricTestRunner::class)
class ProjectsTest {

    @Before
    fun setUp() {
        ModelFixture.install()
    }

    @Test
    fun projectNumbersItsConfigurationsAndTellsItsListenerOfRemovals() {
        val project = Project()
        val removed = mutableListOf<Long>()
        // The listener is set before any change so the removal reaches it. Its accessory callbacks
        // stay empty because no accessory is added or removed here.
        project.projectListener = object : ProjectListener {
            override fun onAccessoryAdded(configuration: Configuration, accessory: Accessory) {}
            override fun onAccessoryRemoved(configuration: Configuration, accessory: Accessory, replacement: Accessory?) {}
            override fun onConfigurationRemoved(configuration: Configuration) {
                // instanceId is the number addConfiguration returned, so removing first records 1.
                removed.add(configuration.instanceId)
            }
        }

        val first = project.addConfiguration(ModelFixture.sofaConfiguration(price = BigDecimal("100"), ecotax = null))
        val second = project.addConfiguration(ModelFixture.sofaConfiguration(price = BigDecimal("80"), ecotax = null))
        assertEquals(listOf(1L, 2L), listOf(first, second))
        // Both configurations are built with no ecotax, so the total is just 100 + 80 = 180.
        assertEquals(0, BigDecimal("180").compareTo(project.getTotalPrice()))

        project.removeConfiguration(first)
        assertEquals(listOf(1L), removed)
        // The freed number is given to the next configuration.
        assertEquals(1L, project.addConfiguration(ModelFixture.sofaConfiguration()))
    }

    @Test
    fun userCaptureBecomesTheCurrentCaptureOfAUserCaptureEnvironment() {
        val project = Project()
        val capture = UserCapture(3L, Optional.absent())
        project.environment().userCaptures().add(capture)
        // Adding a capture alone does not make it current while the type is not USER_CAPTURE.
        assertFalse(project.environment().currentCapture().isPresent)

        project.environment().setType(EnvironmentType.USER_CAPTURE)

        assertTrue(project.environment().currentCapture().isPresent)
        // Capture 3 is the only user capture, so it is the one picked when the type changes.
        assertEquals(3L, project.environment().currentCapture().get().id())
    }

    @Test
    fun mergedCaptureIsStillFoundInTheProjectsCaptures() {
        val project = Project()
        project.environment().userCaptures().add(UserCapture(3L, Optional.absent()))
        val updated = UserCapture(3L, Optional.of(Date(1000L)))

        // updated has the same id as the stored capture but carries a date.
        project.environment().userCaptures().merge(setOf(updated))

        // contains goes by equals. So this holds whether merge replaced the stored capture with
        // updated or UserCapture equality matches the stored one to it.
        assertTrue(project.environment().userCaptures().all().contains(updated))
    }
}
