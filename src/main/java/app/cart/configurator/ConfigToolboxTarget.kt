/*
 * Describes what the configuration toolbox opens on. Since the constructor is private, a target is
 * built only through the companion factories: an in-app configuration or its themes by
 * configuration instance id, or a picked point whose root id gives the configuration. Only the
 * picked-point form carries a selection record and may keep the same view. The class is
 * Serializable, so a target that holds a selection record needs that record to be serializable
 * too.
 */
package app.cart.configurator

import app.selection.PickingProcessor
import java.io.Serializable

/**
 * What the configuration toolbox is opened on: a picked point of configuration of a displayed
 * configuration, or the whole configuration (in-app configuration). [type] tells which, and the
 * part chooser reads it to pick its tabs.
 */
class ConfigToolboxTarget private constructor(
    val type: String,
    val configInstanceId: Long,
    val configPointData: PickingProcessor.SelectionRecord?,
    /** Whether an open chooser is retargeted in place instead of being rebuilt. */
    var keepSameView: Boolean,
) : Serializable {

    companion object {
        /**
         * Every factory passes one of these three constants as type, so type never holds any other
         * text.
         */
        const val TARGET_CONFIG_POINT = "TARGET_CONFIG_POINT"
        const val TARGET_IN_APP_CONFIG = "TARGET_IN_APP_CONFIG"
        const val TARGET_THEMES = "TARGET_THEMES"

        /** The in-app configuration of the configuration with this instance id. */
        @JvmStatic
        fun create(configInstanceId: Long): ConfigToolboxTarget =
            ConfigToolboxTarget(TARGET_IN_APP_CONFIG, configInstanceId, null, false)

        /** The themes of the configuration with this instance id. */
        @JvmStatic
        fun createThemes(configInstanceId: Long): ConfigToolboxTarget =
            ConfigToolboxTarget(TARGET_THEMES, configInstanceId, null, false)

        /** A picked point of configuration; the configuration is the selection's root. */
        @JvmStatic
        fun create(selection: PickingProcessor.SelectionRecord, keepSameView: Boolean): ConfigToolboxTarget =
            ConfigToolboxTarget(TARGET_CONFIG_POINT, selection.rootId, selection, keepSameView)
    }
}
