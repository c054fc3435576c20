package app.fragments.listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.CartFragment

/**
 * The send button of the cart: sends the cart through the fragment's controller.
 */
class ViewRefreshClickListener(private val owner: CartFragment) : View.OnClickListener {

	/**
	 * Throws if the controller is null (the fragment is detached).
	 */
	override fun onClick(view: View) {
		owner.controller!!.startCartSendProcess()
	}

}
