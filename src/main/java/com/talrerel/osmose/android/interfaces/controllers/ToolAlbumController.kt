package com.talrerel.osmose.android.interfaces.controllers

import app.fields.switches.BaseController
import app.ui.callbacks.LabelListener
import com.talrerel.osmose.core.model.objects.server.Photo

/**
 * The album of the visualization: the photos of the selected furniture; a click on one opens it
 * full screen.
 */
interface ToolAlbumController : BaseController, LabelListener {
    /** The photos of the selected configuration's furniture; empty when nothing is selected. */
    val photos: List<Photo>

    /** Readies the album once its view is attached. */
    fun prepare()
}
