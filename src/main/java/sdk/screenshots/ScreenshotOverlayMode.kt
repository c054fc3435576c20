/*
 * Supplies the six screenshot overlay modes to ScreenshotModeBase, pairing each spinner position,
 * resource id and stored string id with a CaptureHelper.ScreenshotOverlay value. The selection is
 * saved under its own preference key. The default comes from the resource named by
 * getDefaultModeContainer, which must resolve to one of these six resource ids.
 */
package sdk.screenshots

import app.cache.CaptureHelper
import sdk.ResourceIds

object ScreenshotOverlayMode : ScreenshotModeBase<CaptureHelper.ScreenshotOverlay>() {
    override fun getDefaultModeContainer(): Int = ResourceIds.inn_screenshot_overlay_mode
    override fun getPreferencesKey(): String = "CONFIGURATOR_SCREENSHOT_OVERLAY"

    override fun createModes(): List<ModeHolder> {
        // Spinner positions run 0 to 5 in list order. Unlike the dimension modes, the none entry
        // here carries a value, NONE.
        return listOf(
            *arrayOf(
                ModeHolder(0, ResourceIds.inn_screenshot_overlay_mode_none, "screenshot_overlay_mode_none", CaptureHelper.ScreenshotOverlay.NONE),
                ModeHolder(1, ResourceIds.inn_screenshot_overlay_mode_customer_project, "screenshot_overlay_mode_customer_project", CaptureHelper.ScreenshotOverlay.CUSTOMER_PROJECT),
                ModeHolder(2, ResourceIds.inn_screenshot_overlay_mode_furnitures, "screenshot_overlay_mode_furnitures", CaptureHelper.ScreenshotOverlay.FURNITURES),
                ModeHolder(3, ResourceIds.inn_screenshot_overlay_mode_furniture_themes, "screenshot_overlay_mode_furniture_themes", CaptureHelper.ScreenshotOverlay.FURNITURE_THEMES),
                ModeHolder(4, ResourceIds.inn_screenshot_overlay_mode_shade_oriented, "screenshot_overlay_mode_shade_oriented", CaptureHelper.ScreenshotOverlay.SHADE_ORIENTED),
                ModeHolder(5, ResourceIds.inn_screenshot_overlay_mode_simple_text, "screenshot_overlay_mode_simple_text", CaptureHelper.ScreenshotOverlay.SIMPLE_TEXT),
            ),
        )
    }
}
