package app.fragments.listeners

import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maga.R
import io.reactivex.functions.Action

/**
 * Rebuilds the bookmark list once collection completes.
 */
class BookmarksRefreshAction(private val owner: BookmarksCollector) : Action {

	override fun run() {
		owner.fragment.adapter!!.clearItems()
		// The footer spacer (room for the navigation buttons) is added only to a non-empty list and in
		// normal opening mode.
		if (!owner.removeAllBookmarks.isEmpty() && owner.fragment.openingMode == BaseFragment.FragmentOpeningMode.NORMAL) {
			owner.removeAllBookmarks.add(owner.fragment.adapter!!.footerSpace(
				owner.fragment.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)
			))
		}
		// The footer is already appended here, so it ends up as the last item.
		owner.fragment.adapter!!.setItems(owner.removeAllBookmarks)
	}
}
