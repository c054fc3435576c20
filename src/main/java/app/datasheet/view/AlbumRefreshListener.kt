/*
 * Handles label clicks in the album by closing the album through the fragment's controller, cast
 * to DatasheetControllerImpl, whatever photo or position was clicked.
 */
package app.datasheet.view

import app.catalog.controller.DatasheetControllerImpl
import app.ui.callbacks.LabelListener
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment

class AlbumRefreshListener(
    val fragment: FurnitureAlbumFragment,
    albumView: FurnitureAlbumFragment.FurnitureAlbumView
) : LabelListener {
    override fun onLabelClicked(photo: String, position: Int) {
        (fragment.controller!! as DatasheetControllerImpl)
            .dispatchCloseAlbum()
    }
}
