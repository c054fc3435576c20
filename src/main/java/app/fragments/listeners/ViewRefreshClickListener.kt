package app.fragments.listeners

import android.view.View
import app.fragments.controllers.ListController

/**
 * Reloads the list through the fragment's controller.
 */
class ViewRefreshClickListener(private val owner: ControllerContext) : View.OnClickListener {

	/**
	 * Throws if the controller is null or is not a ListController.
	 */
	override fun onClick(view: View) {
		(owner.fragment.controller!! as ListController).refresh()
	}

}
