/*
 * Supplies the screenshot dimension modes to the spinner and preference logic in
 * ScreenshotModeBase, and maps their resource ids to DimensionConfig values. createModes builds
 * four holders at spinner positions 0 to 3. Position 0, the none mode, carries no config, and the
 * other three get theirs from modeForId.
 */
package sdk.screenshots

import android.content.Context
import android.util.TypedValue
import dimension.DimensionConfig
import sdk.ResourceIds

object ScreenshotDimensionMode : ScreenshotModeBase<DimensionConfig>() {
    override fun getDefaultModeContainer(): Int = ResourceIds.inn_screenshot_dimension_mode
    override fun getPreferencesKey(): String = "CONFIGURATOR_SCREENSHOT_DIMENSIONS"

    override fun createModes(): List<ModeHolder> {
        return listOf(
            *arrayOf(
                ModeHolder(0, ResourceIds.inn_dimension_mode_none, "dimension_mode_none", null),
                ModeHolder(1, ResourceIds.inn_dimension_mode_classic, "dimension_mode_classic", modeForId(ResourceIds.inn_dimension_mode_classic)),
                ModeHolder(2, ResourceIds.inn_dimension_mode_cityfurniture, "dimension_mode_cityfurniture", modeForId(ResourceIds.inn_dimension_mode_cityfurniture)),
                ModeHolder(3, ResourceIds.inn_dimension_mode_pretty_lines, "dimension_mode_pretty_lines", modeForId(ResourceIds.inn_dimension_mode_pretty_lines)),
            ),
        )
    }

    fun currentMode(context: Context): DimensionConfig {
        val value = TypedValue()
        // With resolveRefs true, value.resourceId is the id that the mode resource refers to, and
        // modeForId then maps that id.
        context.resources.getValue(ResourceIds.inn_dimension_mode, value, true)
        return modeForId(value.resourceId)
    }

    /**
     * Accepts only the classic, city furniture and pretty lines ids. Any other id throws
     * IllegalArgumentException, and that includes the none mode, so currentMode throws when the
     * resource refers to none.
     */
    fun modeForId(id: Int): DimensionConfig {
        return when (id) {
            ResourceIds.inn_dimension_mode_classic -> DimensionConfig.DEFAULT
            ResourceIds.inn_dimension_mode_cityfurniture -> DimensionConfig.CITY_SCREENSHOT
            ResourceIds.inn_dimension_mode_pretty_lines -> DimensionConfig.PRETTY_LINE_CONFIG
            else -> throw IllegalArgumentException("Unrecognized resource id")
        }
    }
}
