/*
 * Serves configuration data from the JSON provider as cursors shaped like database results, with
 * one kind of cursor per query. Each anonymous JsonRowCursor fills rows keyed by column index in
 * readRows, and bindRow copies one stored row into the cursor's data using the same indices and
 * typed casts. All three queries find their configuration through jsonConfiguration, which
 * searches only the first project node. The write operations do nothing, report false, or throw,
 * because the JSON source is read-only.
 */
package app.json.reader.project

import app.datalayer.DataResult
import app.datalayer.storage.ConfigurationProvider
import app.error.AppException
import app.json.JsonNode
import app.json.reader.provider.JsonProvider
import app.json.reader.provider.JsonProviderBase
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * ConfigurationProvider reading configurations from a json provider.
 */
class JsonConfigurationProvider
constructor(
        provider: JsonProvider) : JsonProviderBase(provider), ConfigurationProvider {

    // Accepts the update and discards it, leaving the JSON data unchanged and raising no error.
    override fun updateConfiguration(config: Configuration) {
        // Json data is read-only
    }

    // Fails with AppException on every call, so no id is ever returned and a save routed here
    // stops the caller.
    override fun saveConfiguration(config: Configuration): Long {
        throw AppException("Cannot save a configuration using the json provider !")
    }

    // Always reports false, so callers see that nothing was deleted.
    override fun deleteConfiguration(configId: Long): Boolean {
        return false
    }

    // Builds a cursor with one 8-column row per element of the configuration's optional shades
    // array. The base class calls readRows from its initializer, so the JSON is read and any
    // exception is thrown while this method builds the cursor, not when the cursor is iterated.
    override fun resultForShadeLinks(configurationId: Long): DataResult {
        return object : JsonRowCursor() {
            override fun readRows(output: MutableList<Map<Int, Any?>>) {
                // With no project node the cursor stays empty and its dataSize is 0; the other two
                // queries use the same early return.
                val configurationNode = jsonConfiguration(configurationId) ?: return

                val shadeArray = configurationNode.getOptionalChild("shades")
                // A configuration without a shades array yields an empty cursor rather than an
                // error.
                if (shadeArray.isPresent) {
                    for (shade in shadeArray.get().getChildren()) {
                        // Column numbers are the map keys and must match those read back in
                        // bindRow; each row holds 8 entries, and dataSize reports that count from
                        // the first row.
                        val row = LinkedHashMap<Int, Any?>()
                        row[0] = shade.getChildLong("relationship_id")
                        row[1] = shade.getChildLong("shade_id")
                        row[2] = shade.getChildLong("zone_id")
                        // bindRow casts this value to String?, so material_ids must come back as a
                        // String or null.
                        row[3] = shade.getChildValue("material_ids")
                        row[4] = shade.getChildLong("parent_id")
                        row[5] = shade.getChildBoolean("opaque")
                        row[6] = shade.getChildBoolean("rotated")
                        row[7] = shade.getChildFloat("rotation_offset")
                        output.add(row)
                    }
                }
            }

            /**
             * Binds the eight columns read above, rotation_offset (column 7) included.
             */
            override fun bindRow(output: JsonRowCursor, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
                output.putLong(1, input[1])
                output.putLong(2, input[2])
                output.putString(3, input[3])
                output.putLong(4, input[4])
                // JsonRowCursor has no boolean helper, so columns 5 and 6 are written into data
                // directly with a nullable Boolean cast.
                output.data[5] = input[5] as Boolean?
                output.data[6] = input[6] as Boolean?
                output.putFloat(7, input[7])
            }
        }
    }

    // Builds a single 20-column row for the configuration: identifiers and date at 0 to 3, three
    // position values at 4 to 6, four rotation values at 7 to 10, theme ids at 11 and 12, then the
    // param fields at 14 to 19.
    override fun resultForConfiguration(configurationId: Long): DataResult {
        return object : JsonRowCursor() {
            override fun readRows(output: MutableList<Map<Int, Any?>>) {
                val configurationNode = jsonConfiguration(configurationId) ?: return

                val data = LinkedHashMap<Int, Any?>()
                data[0] = configurationNode.getChildLong("id")
                data[1] = configurationNode.getChildLong("furniture_id")
                // Column 2 has no JSON source and is always null, which putLong accepts through
                // its nullable cast; column 13 is handled the same way.
                data[2] = null
                data[3] = configurationNode.getChildValue("date")

                val transformationNode = configurationNode.getFirstChild("furniture_transformations")
                val position = transformationNode.getFirstChild("position").getChildren()
                // Position must hold exactly three values. For example, two entries throw "Trying
                // to read 2 positions, expected 3" and no cursor is returned.
                if (position.size != 3) {
                    throw IllegalArgumentException("Trying to read " + position.size + " positions, expected 3")
                }
                data[4] = position.get(0).float
                data[5] = position.get(1).float
                data[6] = position.get(2).float

                val rotation = transformationNode.getFirstChild("rotation").getChildren()
                // Rotation must hold exactly four values, so a three-value rotation is rejected
                // here in the same way.
                if (rotation.size != 4) {
                    throw IllegalArgumentException("Trying to read " + rotation.size + " rotations, expected 4")
                }
                data[7] = rotation.get(0).float
                data[8] = rotation.get(1).float
                data[9] = rotation.get(2).float
                data[10] = rotation.get(3).float

                data[11] = configurationNode.getChildLong("dressing_theme_id")
                data[12] = configurationNode.getChildLong("assembly_theme_id")

                data[13] = null

                data[14] = configurationNode.getChildValue("param_type")
                data[15] = configurationNode.getChildInteger("param_count")
                data[16] = configurationNode.getChildInteger("param_door_width")
                data[17] = configurationNode.getChildFloat("param_depth")
                data[18] = configurationNode.getChildFloat("param_height")
                data[19] = configurationNode.getChildFloat("param_width")

                output.add(data)
            }

            /**
             * Copies the stored row into the cursor's data by index. Each put method casts to a
             * nullable type, so a value whose runtime type differs from its column's cast throws
             * ClassCastException when the row is filled.
             */
            override fun bindRow(output: JsonRowCursor, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
                output.putLong(1, input[1])
                output.putLong(2, input[2])
                output.putString(3, input[3])
                output.putFloat(4, input[4])
                output.putFloat(5, input[5])
                output.putFloat(6, input[6])
                output.putFloat(7, input[7])
                output.putFloat(8, input[8])
                output.putFloat(9, input[9])
                output.putFloat(10, input[10])
                output.putLong(11, input[11])
                output.putLong(12, input[12])
                output.putLong(13, input[13])
                output.data[14] = input[14] as Int?
                output.putFloat(15, input[15])
                output.putFloat(16, input[16])
                output.putFloat(17, input[17])
                output.putFloat(18, input[18])
                output.putFloat(19, input[19])
            }
        }
    }

    // Builds one 14-column row per element of the optional accessories array: link and location
    // fields at 0 to 6, then three position values at 7 to 9 and four rotation values at 10 to 13,
    // taken from accessory_transformation.
    override fun resultForAccessoryLinks(configurationId: Long): DataResult {
        return object : JsonRowCursor() {
            override fun readRows(output: MutableList<Map<Int, Any?>>) {
                val configurationNode = jsonConfiguration(configurationId) ?: return

                val accessoryArray = configurationNode.getOptionalChild("accessories")
                if (accessoryArray.isPresent) {
                    for (accessory in accessoryArray.get().getChildren()) {
                        val row = LinkedHashMap<Int, Any?>()
                        row[0] = accessory.getChildLong("relationship_id")
                        row[1] = accessory.getChildLong("accessory_id")
                        row[2] = accessory.getChildLong("parent_id")
                        row[3] = accessory.getChildLong("location_id")
                        // The location identifier and its suffix are bound as strings in columns 4
                        // and 5.
                        row[4] = accessory.getChildValue("location_internal_id")
                        row[5] = accessory.getChildValue("location_internal_id_suffix")
                        row[6] = accessory.getChildLong("level")

                        // A wrong position or rotation count in any one accessory throws out of
                        // readRows, so the whole query fails instead of skipping that accessory.
                        val transformationNode = accessory.getFirstChild("accessory_transformation")
                        val position = transformationNode.getFirstChild("position").getChildren()
                        if (position.size != 3) {
                            throw IllegalArgumentException("Trying to read " + position.size + " positions, expected 3")
                        }
                        row[7] = position.get(0).float
                        row[8] = position.get(1).float
                        row[9] = position.get(2).float

                        val rotation = transformationNode.getFirstChild("rotation").getChildren()
                        if (rotation.size != 4) {
                            throw IllegalArgumentException("Trying to read " + rotation.size + " rotations, expected 4")
                        }
                        row[10] = rotation.get(0).float
                        row[11] = rotation.get(1).float
                        row[12] = rotation.get(2).float
                        row[13] = rotation.get(3).float

                        output.add(row)
                    }
                }
            }

            /**
             * Column types here must follow readRows: Long for the ids and level, String for the
             * two location fields, and Float for the seven transformation values.
             */
            override fun bindRow(output: JsonRowCursor, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
                output.putLong(1, input[1])
                output.putLong(2, input[2])
                output.putLong(3, input[3])
                output.putString(4, input[4])
                output.putString(5, input[5])
                output.putLong(6, input[6])
                output.putFloat(7, input[7])
                output.putFloat(8, input[8])
                output.putFloat(9, input[9])
                output.putFloat(10, input[10])
                output.putFloat(11, input[11])
                output.putFloat(12, input[12])
                output.putFloat(13, input[13])
            }
        }
    }


    /**
     * Find a configuration in the first project node of the provider.
     * Falls back to the default configuration of that project node.
     *
     * @param configurationId The configuration ID you are looking for
     * @return The configuration node, or null if there is no project node
     */
    private fun jsonConfiguration(configurationId: Long): JsonNode? {

        // forEach is inline, so a return inside it leaves jsonConfiguration itself. Because the
        // first node's body always returns, later project nodes are never searched.
        val topLevelNode = JsonProjectProvider.projectsFrom(provider)
        //extract the configuration node with the specified id
        topLevelNode.forEach { node ->
            val configurationsNode = node.getFirstChild("configurations").getChildren()
            configurationsNode.forEach { configuration ->
                val id = configuration.getChildLong("id")
                // A configuration without an id never matches.
                if (id != null && id == configurationId) {
                    return configuration
                }
            }
            // Reached when the first node has no configuration with the requested id. For example,
            // asking for 42 when only 7 and 9 are listed returns this node's default configuration
            // instead.
            return JsonEnvironmentProvider.defaultConfiguration(node)
        }
        // Reached only when projectsFrom yields no project nodes.
        return null
    }
}
