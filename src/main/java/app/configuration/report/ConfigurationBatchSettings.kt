/*
 * Reads one batch entry from a JSON tree into settings for a batch: output resolution, text style
 * and reference mode, named camera poses, include and exclude lists for products, accessories and
 * shades, configuration ID style, screenshot naming and an output folder. All values are parsed
 * once in the constructor. Absent optional keys fall back to defaults, and unrecognised strings in
 * the mode keys map to a default or null instead of failing. Duplicate camera naming keys throw,
 * and so does a required numeric child that comes back null. sequenceNumber and excludesProducts
 * are not read from JSON and stay mutable for callers.
 */
package app.configuration.report

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.model.enums.references.ReferencesMode
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import app.camera.trackball.OrbitCameraController.CameraSettings
import dimension.TextStyle
import app.geometry.IntPoint
import app.json.JsonNode
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale

class ConfigurationBatchSettings(jsonBatch: JsonNode) {

    /**
     * Null when the "resolution" key is absent or when either dimension is zero or negative.
     */
    val resolution: IntPoint?

    val dimensionsMode: TextStyle?

    val referencesMode: ReferencesMode
    val cameraPositions: MutableList<NamedCameraPosition>
    /**
     * Starts at 0 and is never set from JSON; callers own its progression.
     */
    var sequenceNumber: Int
    val productsToInclude: MutableList<String>
    val productsToExclude: MutableList<String>
    val includeAccessoriesPossibilities: Boolean
    val accessoriesToInclude: MutableList<String>
    val accessoriesToExclude: MutableList<String>
    val accessoriesIncludeDefaults: Boolean
    val includeShadePossibilities: Boolean
    val shadesToInclude: MutableList<String>
    val shadesToExclude: MutableList<String>
    val configurationIdStyle: ConfigurationConverter.ConfigurationIdStyle
    val screenshotNaming: String
    val folder: String?

    init {
        this.cameraPositions = ArrayList<NamedCameraPosition>()
        this.sequenceNumber = 0

        //Resolution
        val resolutionNode = jsonBatch.getChild("resolution")
        if (resolutionNode != null) {
            val width = resolutionNode.getChildInteger("width")!!
            val height = resolutionNode.getChildInteger("height")!!
            val point = IntPoint(width, height)
            // For example, width 1920 and height 0 gives null rather than a degenerate point.
            resolution = if (point.x <= 0 || point.y <= 0) null else point
        } else {
            resolution = null
        }

        //Dimensions mode
        val dimensionsModeNode = jsonBatch.getChild("dimensions_mode")
        val dimensionsModeString = dimensionsModeNode?.getValue()
        // Matching is case-sensitive, so "Classic" or an absent key both yield null.
        dimensionsMode = when (dimensionsModeString) {
        "city_furniture" -> TextStyle.PROXIMA_NOVA_STYLE
                "classic" -> TextStyle.MONTSERRAT_STYLE
                else -> null
        }

        //References mode
        val referencesModeNode = jsonBatch.getChild("reference_mode")
        val referencesModeString = referencesModeNode?.getValue()
        // Only the exact lowercase "stressless" selects STRESSLESS; anything else, including no
        // key, gives DEFAULT.
        referencesMode = when (referencesModeString) {
        "stressless" -> ReferencesMode.STRESSLESS
                else -> ReferencesMode.DEFAULT
        }

        //Cameras.
        val keys = LinkedHashSet<String>()
        // keys tracks naming keys already seen, to reject duplicates while the positions keep the
        // JSON order.
        val cameraPositionsNode = jsonBatch.getChild("camera_positions")
        if (cameraPositionsNode != null) {
            val children = cameraPositionsNode.getChildren()
            if (children != null) {
                for (cameraPositionNode in children) {
                    val namingKeyNode = cameraPositionNode.getChild("naming_key")
                    // A missing naming_key becomes "", so two positions without a key count as
                    // duplicates and the second one throws.
                    val namingKey = namingKeyNode?.getValue() ?: ""
                    if (keys.contains(namingKey)) {
                        throw IllegalArgumentException(
                                "You cannot use the same camera key multiple times since it's used to differentiate the same product in multiple angles.")
                    }
                    keys.add(namingKey)

                    // The vertical angle is negated before it is stored, and each absent offset
                    // defaults to 0. fov_factor is parsed from its string value with toInt, so it
                    // is null when absent and throws NumberFormatException on non-integer text.
                    cameraPositions.add(NamedCameraPosition(namingKey,
                                                             CameraSettings(-1,
                                                                             -1,
                                                                             cameraPositionNode.getChildFloat("horizontal_angle")!!,
                                                                             -cameraPositionNode.getChildFloat("vertical_angle")!!,
                                                                             cameraPositionNode.getChildFloat("distance")!!,
                                                                             Vector3(
                                                                                     (cameraPositionNode.getChild("offset_horizontal")?.getFloat() ?: 0f),
                                                                                     (cameraPositionNode.getChild("offset_vertical")?.getFloat() ?: 0f),
                                                                                     (cameraPositionNode.getChild("offset_depth")?.getFloat() ?: 0f))),
                                                             cameraPositionNode.getChild("fov_factor")?.getValue()?.toInt(),
                                                             cameraPositionNode.getChild("targeted_location")?.getValue()))
                }
            }
        }

        //Products identification
        val productsToIncludeNode = jsonBatch.getChild("products_to_include")
        // Both lists default to empty when their keys are absent.
        productsToInclude = productsToIncludeNode?.getStringArray() ?: ArrayList<String>()
        val productsToExcludeNode = jsonBatch.getChild("products_to_exclude")
        productsToExclude = productsToExcludeNode?.getStringArray() ?: ArrayList<String>()
        // Each excluded id removes only its first match, so include [A, B, A] with exclude [A]
        // leaves [B, A].
        for (id in productsToExclude) {
            productsToInclude.remove(id)
        }

        val includeAccessoriesPossibilitiesNode = jsonBatch.getChild(
                "include_accessories_possibilities")
        includeAccessoriesPossibilities = includeAccessoriesPossibilitiesNode?.getBoolean()
                ?: false

        val accessoriesToIncludeNode = jsonBatch.getChild("accessories_to_include")
        // Unlike products, accessory exclusions are not subtracted from the include list here.
        accessoriesToInclude = accessoriesToIncludeNode?.getStringArray()
                ?: ArrayList<String>()
        val accessoriesToExcludeNode = jsonBatch.getChild("accessories_to_exclude")
        accessoriesToExclude = accessoriesToExcludeNode?.getStringArray()
                ?: ArrayList<String>()
        val accessoriesIncludeDefaultsNode = jsonBatch.getChild("accessories_include_defaults")
        // Defaults to true when absent, unlike the other boolean flags, which default to false.
        accessoriesIncludeDefaults = accessoriesIncludeDefaultsNode?.getBoolean() ?: true

        val includeShadePossibilitiesNode = jsonBatch.getChild("include_shade_possibilities")
        includeShadePossibilities = includeShadePossibilitiesNode?.getBoolean() ?: false

        val shadesToIncludeNode = jsonBatch.getChild("shades_to_include")
        shadesToInclude = shadesToIncludeNode?.getStringArray() ?: ArrayList<String>()
        val shadesToExcludeNode = jsonBatch.getChild("shades_to_exclude")
        shadesToExclude = shadesToExcludeNode?.getStringArray() ?: ArrayList<String>()

        // ID Style for report.
        val configurationIdStyleNode = jsonBatch.getChild("configuration_id_style")
        val configurationIdStyleString = configurationIdStyleNode?.getValue()
        // Matching is case-sensitive; unknown or missing values give CLASSIC.
        configurationIdStyle = when (configurationIdStyleString) {
        "matching_references" -> ConfigurationConverter.ConfigurationIdStyle.MATCHING_REFERENCE
                "simplified_matching_references" -> ConfigurationConverter.ConfigurationIdStyle.SIMPLIFIED_MATCHING_REFERENCE
                else -> ConfigurationConverter.ConfigurationIdStyle.CLASSIC
        }

        //Screenshot naming.
        val screenshotNamingNode = jsonBatch.getChild("screenshot_naming")
        val namingStyleString = screenshotNamingNode?.getValue()
        // The value is upper-cased with the English locale before matching, so "naming_mdm" yields
        // "NAMING_MDM"; anything unrecognised yields "NAMING_DEFAULT".
        screenshotNaming = when (namingStyleString?.toUpperCase(Locale.ENGLISH)) {
        "NAMING_FLAT_REFERENCE" -> "NAMING_FLAT_REFERENCE"
                "NAMING_MDM" -> "NAMING_MDM"
                "NAMING_MDM_NO_X" -> "NAMING_MDM_NO_X"
                "NAMING_INCLUDE_SHADES" -> "NAMING_INCLUDE_SHADES"
                else -> "NAMING_DEFAULT"
        }

        // Null when the "folder" key is absent.
        folder = jsonBatch.getChild("folder")?.getValue()
    }

    /**
     * False only when excludesProducts is true and the include list is empty; with
     * excludesProducts false it is true even if no products were listed.
     */
    fun hasProducts(): Boolean {
        return !excludesProducts || !productsToInclude.isEmpty()
    }

    /**
     * Starts false and is not set by the constructor, so hasProducts stays true until a caller
     * sets this.
     */
    var excludesProducts = false
}
