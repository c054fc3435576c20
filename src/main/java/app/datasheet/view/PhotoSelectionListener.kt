/*
 * On a label click, passes the clicked position as progress to each listener of the fragment's
 * photoAdapter, cast to DatasheetControllerImpl.
 */
package app.datasheet.view

import app.catalog.controller.DatasheetControllerImpl
import app.ui.callbacks.LabelListener

class PhotoSelectionListener(val recyclerViewProvider: RecyclerViewProvider) : LabelListener {
	override fun onLabelClicked(photo: String, position: Int) {
		(recyclerViewProvider.fragment.photoAdapter!! as DatasheetControllerImpl)
			.mListeners.all().forEach {
                it.setProgress(position)
            }
	}
}
