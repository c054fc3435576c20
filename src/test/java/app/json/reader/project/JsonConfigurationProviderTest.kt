/*
 * Checks that JsonConfigurationProvider reads a configuration's parametric fields, and a shade
 * link's rotation offset, from project JSON. Each test parses a project with one configuration,
 * asks for the rows of configuration 5 and reads its first row by column index. The row is closed
 * by use.
 */
package app.json.reader.project

import app.json.JsonParser
import app.json.reader.provider.JsonProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: a parametric configuration of a project file (.proj), in the fields ConfigurationWriter
 * writes, read as the project import reads it.
 */
@RunWith(RobolectricTestRunner::class)
class JsonConfigurationProviderTest {

    @Test
    fun theNicheOfAParametricConfigurationIsRead() {
        // The parametric fields are expected in columns 14 to 19 in this order: param_type,
        // param_count, param_door_width, then depth, height and width.
        val json = """{"project_export_version":1,"project":{"id":1,"name":"Kitchen","configurations":[{"id":5,"furniture_id":202,
            "date":"2026-01-05 10:00:00","furniture_transformations":{"position":[0.0,0.0,0.0],"rotation":[0.0,0.0,0.0,1.0]},
            "param_type":"optimum_classic","param_count":5,"param_door_width":450,"param_depth":600.0,"param_height":2400.0,"param_width":1650.0}]}}"""
        JsonConfigurationProvider(JsonProvider(JsonParser.parse(json))).resultForConfiguration(5).use { row ->
            assertTrue(row.moveToNext())
            // Count and door width are read from the raw row and compared as Ints 5 and 450, so
            // the provider keeps them as integers, not floats.
            assertEquals(listOf<Any?>("optimum_classic", 5, 450), listOf(row.getStringOrNull(14), row.getRow()[15], row.getRow()[16]))
            // Depth, height and width are read as floats, so 600.0 in the JSON comes back as 600f.
            assertEquals(listOf(600f, 2400f, 1650f), listOf(row.getFloatOrNull(17), row.getFloatOrNull(18), row.getFloatOrNull(19)))
        }
    }

    @Test
    fun theRotationOffsetOfAShadeIsRead() {
        val json = """{"project_export_version":1,"project":{"id":1,"name":"Sofa","configurations":[{"id":5,"furniture_id":100,
            "shades":[{"relationship_id":1,"shade_id":31,"zone_id":11,"material_ids":"SEAT","parent_id":50,"opaque":true,"rotated":true,"rotation_offset":0.25}]}]}}"""
        JsonConfigurationProvider(JsonProvider(JsonParser.parse(json))).resultForShadeLinks(5).use { row ->
            assertTrue(row.moveToNext())
            // Column 7 of the shade link row holds rotation_offset, 0.25 here.
            assertEquals(0.25f, row.getFloatOrNull(7))
        }
    }
}
