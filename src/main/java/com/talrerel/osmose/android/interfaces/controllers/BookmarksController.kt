package com.talrerel.osmose.android.interfaces.controllers

import app.fields.switches.BaseController
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Controller of the bookmarks list, in the drawer or in its own activity.
 */
interface BookmarksController : BaseController {
    /** Whether the controller has been given the opening mode of its fragment. */
    fun isInitialized(): Boolean

    /** Opens the datasheet of a bookmarked furniture. */
    fun onFurnitureClicked(furniture: Furniture, position: Int)
}
