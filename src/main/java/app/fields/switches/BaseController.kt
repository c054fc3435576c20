/*
 * Defines the lifecycle a screen controller follows inside a BaseActivity. bind and unbind attach
 * it to the activity and detach it again. The two state methods carry its state through a Bundle,
 * and onStart, onResume, onPause and onStop match the activity callbacks of the same names.
 * isReady reports whether it can be used. ControllerType names each kind of controller, and
 * ControllerPlacement maps every place a controller appears to one kind plus a drawer flag.
 */
package app.fields.switches

import android.os.Bundle
import app.activities.base.BaseActivity

interface BaseController {
    /** Whether the controller is ready to be used. */
    val isReady: Boolean

    /**
     * Binds this [BaseController] to the `activity`.
     */
    fun bind(activity: BaseActivity)

    /** Unbinds this [BaseController] from its activity. */
    fun unbind()

    /**
     * savedState is nullable, so implementations must handle null, as on a first start with
     * nothing saved.
     */
    fun onRestoreInstanceState(savedState: Bundle?)

    /**
     * outState is nullable too, so implementations cannot assume there is a Bundle to write into.
     */
    fun onSaveInstanceState(outState: Bundle?)

    fun onStart()

    fun onResume()

    fun onPause()

    fun onStop()

    /** Kind of a [BaseController], used as the key of a [ControllerPlacement]. */
    enum class ControllerType {
        // Every kind listed here is the key of at least one ControllerPlacement entry below.
        ALBUM,

        BARCODES,

        BOOKMARKS,

        CART,

        CATALOG,

        CHOOSER_ACCESSORIES,

        CHOOSER_SHADES,

        CHOOSER_TARGETS,

        CHOOSER_THEMES,

        DATASHEET,
        MULTI_CATALOG,

        RECAP,

        HOME,

        PROJECTS,

        SENDER,

        SETTINGS,

        VISUALIZATION
    }

    /**
     * Where a [BaseController] is displayed.
     *
     * @param controllerKey The kind of [BaseController].
     * @param isInDrawer    Whether the controller is displayed in the drawer.
     */
    enum class ControllerPlacement(
        val controllerKey: ControllerType,
        val isInDrawer: Boolean
    ) {
        /**
         * Several placements can share one kind; CATALOG is the key of ten entries. Code that
         * needs the kind must read controllerKey, not the entry name.
         */
        ALBUM(ControllerType.ALBUM, false),
        BARCODES(ControllerType.BARCODES, false),
        BOOKMARKS_IN_ACTIVITY(ControllerType.BOOKMARKS, false),
        /**
         * Six entries set isInDrawer to true: the BOOKMARKS, CATALOG, CATALOG_SEARCH, DATASHEET,
         * DATASHEET_SEARCH and PROJECTS drawer placements. Every other entry is false.
         */
        BOOKMARKS_IN_DRAWER(ControllerType.BOOKMARKS, true),
        BOOKMARKS_IN_VISUALIZATION(ControllerType.CATALOG, false),
        CART_IN_ACTIVITY(ControllerType.CART, false),
        CATALOG_IN_ACTIVITY(ControllerType.CATALOG, false),
        CATALOG_IN_DRAWER(ControllerType.CATALOG, true),
        CATALOG_SEARCH_IN_DRAWER(ControllerType.CATALOG, true),
        CATALOG_IN_HOME_PRIMARY(ControllerType.CATALOG, false),
        CATALOG_IN_HOME_SECONDARY(ControllerType.CATALOG, false),
        CATALOG_IN_VISUALIZATION(ControllerType.CATALOG, false),
        CATALOG_DATASHEET_IN_VISUALIZATION(ControllerType.CATALOG, false),
        CATALOG_REPLACEMENT_IN_VISUALIZATION(ControllerType.CATALOG, false),
        COLLECTION_IN_VISUALIZATION(ControllerType.CATALOG, false),
        CHOOSER_ACCESSORIES(ControllerType.CHOOSER_ACCESSORIES, false),
        CHOOSER_SHADES(ControllerType.CHOOSER_SHADES, false),
        CHOOSER_TARGETS(ControllerType.CHOOSER_TARGETS, false),
        CHOOSER_THEMES(ControllerType.CHOOSER_THEMES, false),
        DATASHEET_IN_ACTIVITY(ControllerType.DATASHEET, false),
        DATASHEET_IN_DRAWER(ControllerType.DATASHEET, true),
        DATASHEET_SEARCH_IN_DRAWER(ControllerType.DATASHEET, true),
        DATASHEET_IN_VISUALIZATION(ControllerType.DATASHEET, false),
        DATASHEET_REPLACEMENT_IN_VISUALIZATION(ControllerType.DATASHEET, false),
        MULTI_CATALOG_DATASHEET_IN_VISUALIZATION(ControllerType.MULTI_CATALOG, false),
        MULTI_CATALOG_IN_VISUALIZATION(ControllerType.MULTI_CATALOG, false),
        MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION(ControllerType.MULTI_CATALOG, false),
        RECAP_CART(ControllerType.RECAP, false),
        RECAP_ONLY(ControllerType.RECAP, false),
        RECAP_PROJECT(ControllerType.RECAP, false),
        RECAP_SEND(ControllerType.RECAP, false),
        HOME(ControllerType.HOME, false),
        PROJECTS_IN_ACTIVITY(ControllerType.PROJECTS, false),
        PROJECTS_IN_DRAWER(ControllerType.PROJECTS, true),
        SENDER_IN_ACTIVITY(ControllerType.SENDER, false),
        SETTINGS_IN_ACTIVITY(ControllerType.SETTINGS, false),
        SETTINGS_IN_VISUALIZATION(ControllerType.SETTINGS, false),
        VISUALIZATION(ControllerType.VISUALIZATION, false);

        /**
         * Returns controllerKey unchanged, so the property and this method give the same value.
         */
        fun key(): ControllerType = controllerKey
    }
}
