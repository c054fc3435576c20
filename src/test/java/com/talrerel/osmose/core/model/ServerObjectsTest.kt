/*
 * Checks that Furniture built from server row data points its default configuration id at itself,
 * takes its catalog, and decides whether it can go to the cart. furnitureData gives each test a
 * fresh row, so changes made for one case do not reach another.
 */
package com.talrerel.osmose.core.model

import com.talrerel.osmose.core.model.objects.server.Furniture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Job 1: runtime objects built from the server rows the cache returns. */
@RunWith(RobolectricTestRunner::class)
class ServerObjectsTest {

    @Before
    fun setUp() {
        ModelFixture.install()
    }

    private fun furnitureData(): Furniture.FurnitureTempData {
        val data = Furniture.FurnitureTempData()
        data.initAsEmpty()
        data.id = 100
        data.name = "Sofa"
        data.catalog = ModelFixture.catalog()
        data.internalReference = "SOFA3"
        data.price = BigDecimal("100")
        return data
    }

    @Test
    fun furnitureFromServerRowPointsItsDefaultConfigurationAtItself() {
        val data = furnitureData()
        // The server gave the configuration id of another product carrying the same parts.
        data.defaultConfigId = "ARMCHAIR1||C||S|SEAT|RED"

        val furniture = Furniture(data)

        // Only the part before the first "||" changes: ARMCHAIR1 becomes the furniture's internal
        // reference SOFA3, and the rest of the id is kept.
        assertEquals("SOFA3||C||S|SEAT|RED", furniture.defaultConfigId)
        // A furniture with no predefined project that is not a room can go to the cart.
        assertTrue(furniture.canBeAddedToCart)
        assertEquals("Living room", furniture.catalog().name)
    }

    @Test
    fun predefinedProjectsAndRoomsCannotGoToTheCart() {
        val project = furnitureData()
        project.predefinedProjectId = 9L
        val room = furnitureData()
        room.isRoom = true

        // Either a predefined project id or the room flag alone keeps the furniture out of the
        // cart.
        assertFalse(Furniture(project).canBeAddedToCart)
        assertFalse(Furniture(room).canBeAddedToCart)
    }
}
