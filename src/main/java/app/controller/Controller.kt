/*
 * Singleton of app-wide controllers. The product bookmarks controller is made on first use and
 * then reused, while the quote generator is looked up in ServiceLocator on every call. refreshAr
 * writes the stored 3D mode back when it no longer matches the mode that getVisualizationMode
 * resolves.
 */
package app.controller

import android.content.Context
import app.analytics.ServiceLocator
import app.configuration.reference.switchmaps.QuoteGenerator
import app.fields.switches.BaseController
import app.furniture.bookmarks.ProductBookmarkController
import app.preferences.CustomAppPreferences
import app.preferences2.AppPreferences

/**
 * The app's controllers that belong to no screen: the bookmarks of the products, made once and
 * shared, and the quote generator registered as a service.
 */
object Controller {
    /**
     * Lets Java callers reach the object through Controller.getInstance().
     */
    @JvmStatic
    val instance: Controller
        get() = this

    /** Belongs to no screen; it is keyed as the bookmarks of their own screen. */
    private val productBookmarks: ProductBookmarkController by lazy {
        // by lazy builds it once, on the first products() call, under Kotlin's default
        // synchronized lazy mode.
        ProductBookmarkController(BaseController.ControllerPlacement.BOOKMARKS_IN_ACTIVITY)
    }

    /** Adds and removes the bookmarks of products. */
    @JvmStatic
    fun products(): ProductBookmarkController = productBookmarks

    fun quoteGenerator(): QuoteGenerator = ServiceLocator.get(QuoteGenerator::class.java)

    /**
     * The AR availability was just stored: a stored 3D mode that the device can no longer show
     * (AR without ARCore) is replaced by the first mode available.
     */
    @JvmStatic
    fun refreshAr(context: Context) {
        // Without a stored mode the default applies, read anew each time: nothing to replace.
        if (AppPreferences.contains(context, "VISUALIZATION_MODE")) {
            // Falls back to the first available mode when the stored one is not available.
            val mode = CustomAppPreferences.getVisualizationMode(context)
            // The resolved mode's server value is compared with the raw stored string. Example: an
            // AR mode stored on a device without ARCore resolves to another mode, the values
            // differ, and that mode is stored.
            if (mode.serverValue() != AppPreferences.getStringAppParameter(context, "VISUALIZATION_MODE")) {
                CustomAppPreferences.setVisualizationMode(context, mode)
            }
        }
    }
}
