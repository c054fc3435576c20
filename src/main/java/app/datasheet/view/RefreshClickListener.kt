package app.datasheet.view

import android.view.View
import app.catalog.controller.DatasheetControllerImpl

class RefreshClickListener(val recyclerViewProvider: RecyclerViewProvider) : View.OnClickListener {
    /**
     * Closes the album; the clicked view is not used.
     */
    override fun onClick(v: View?) {
        (recyclerViewProvider.fragment.controller!! as DatasheetControllerImpl)
            .dispatchCloseAlbum()
    }
}
