/*
 * Hosts the home fragment, keeps the drawer's home entry selected and reports each page view. The
 * fragment is added once and reused across recreation. startedControllers extends the base list,
 * so the home page's controllers start along with the others.
 */
package app.activities.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.analytics.android.AnalyticsImpl
import app.fields.switches.BaseController
import app.navigation.model.NavigationDrawerItem
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment

/**
 * First screen of the app navigation (opened by AppOpeningManager after the splash); it hosts the
 * [HomeFragment], found again by the tag "home_fragment_tag".
 */
class HomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager restores the fragment under this tag
        if (supportFragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG) == null) {
            setFragment(HomeFragment.newInstance(), HOME_FRAGMENT_TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so coming back to home from another screen counts as a new
        // view.
        AnalyticsImpl.trackPage(AnalyticsImpl.AppPage.HOME)
    }

    override fun onStart() {
        // The selection is refreshed before super.onStart, so the drawer already marks home when
        // the base start runs.
        refreshDrawerSelectionOf(
            NavigationDrawerItem.getInstance(NavigationDrawerItem.NavigationItemType.HOME)
        )
        super.onStart()
    }

    /**
     * The home screen also starts the home controller and the two catalogs its buttons open.
     */
    override fun startedControllers(): MutableList<BaseController.ControllerPlacement> {
        // The base placements come first, and the three home placements are appended after them.
        val result: MutableList<BaseController.ControllerPlacement> = super.startedControllers()
        result.add(BaseController.ControllerPlacement.HOME)
        result.add(BaseController.ControllerPlacement.CATALOG_IN_HOME_PRIMARY)
        result.add(BaseController.ControllerPlacement.CATALOG_IN_HOME_SECONDARY)
        return result
    }

    companion object {
        private const val HOME_FRAGMENT_TAG = "home_fragment_tag"

        /**
         * No flags are set here; callers add their own, as the drawer's home action adds
         * CLEAR_TOP.
         */
        fun intent(activity: Activity): Intent {
            return Intent(activity, HomeActivity::class.java)
        }
    }
}
