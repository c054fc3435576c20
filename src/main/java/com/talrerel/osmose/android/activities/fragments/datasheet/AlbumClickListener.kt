/*
 * Forwards a click on the datasheet album row to the fragment, passing only the clicked photo's
 * position.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import app.ui.callbacks.LabelListener

/**
 * A click on a photo of the datasheet's album row opens the album on that photo.
 */
class AlbumClickListener(private val fragment: DatasheetFragment) : LabelListener {
    override fun onLabelClicked(label: String, position: Int) {
        fragment.openAlbum(position)
    }
}
