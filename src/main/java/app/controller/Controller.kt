package app.controller

import app.analytics.ServiceLocator
import app.configuration.reference.switchmaps.QuoteGenerator
import app.fields.switches.BaseController
import app.furniture.bookmarks.ProductBookmarkController

/**
 * The app's controllers that belong to no screen: the bookmarks of the products, made once and
 * shared, and the quote generator registered as a service.
 */
object Controller {
    @JvmStatic
    val instance: Controller
        get() = this

    /** Belongs to no screen; it is keyed as the bookmarks of their own screen. */
    private val productBookmarks: ProductBookmarkController by lazy {
        ProductBookmarkController(BaseController.ControllerPlacement.BOOKMARKS_IN_ACTIVITY)
    }

    /** Adds and removes the bookmarks of products. */
    @JvmStatic
    fun products(): ProductBookmarkController = productBookmarks

    fun quoteGenerator(): QuoteGenerator = ServiceLocator.get(QuoteGenerator::class.java)
}
