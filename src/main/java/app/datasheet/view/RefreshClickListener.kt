/*
 * On any click, casts the fragment's controller to DatasheetControllerImpl and closes the album;
 * the clicked view itself is not used.
 */
package app.datasheet.view

import android.view.View
import app.catalog.controller.DatasheetControllerImpl
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment

class RefreshClickListener(val fragment: FurnitureAlbumFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.controller!! as DatasheetControllerImpl)
            .dispatchCloseAlbum()
    }
}
