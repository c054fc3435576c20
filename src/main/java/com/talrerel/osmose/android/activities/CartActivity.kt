/*
 * Shows the cart screen. On first creation it adds CartFragment under a fixed tag, and it reports
 * the cart page to analytics on each resume. On start it marks the cart entry in the navigation
 * drawer. It also asks the base activity to start the cart and sender controllers along with the
 * base ones. The companion builds the intent that opens the screen.
 */
package com.talrerel.osmose.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.activities.base.BaseActivity
import app.analytics.android.AnalyticsImpl
import app.fields.switches.BaseController
import app.navigation.model.NavigationDrawerItem
import com.talrerel.osmose.android.activities.fragments.CartFragment

/** The cart screen: hosts [CartFragment] with the cart and sender controllers. */
class CartActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment under this tag, so it is
        // added only when missing; adding it again would stack a second copy.
        if (supportFragmentManager.findFragmentByTag(CART_FRAGMENT_TAG) == null) {
            setFragment(CartFragment.newInstance(), CART_FRAGMENT_TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsImpl.trackPage(AnalyticsImpl.AppPage.CART)
    }

    override fun onStart() {
        // Runs before super.onStart, so the drawer selection is set first.
        refreshDrawerSelectionOf(NavigationDrawerItem.getInstance(NavigationDrawerItem.NavigationItemType.CART))
        super.onStart()
    }

    override fun startedControllers(): MutableList<BaseController.ControllerPlacement> {
        val result = super.startedControllers()
        // Appends to the base list so the base controllers still start.
        result.add(BaseController.ControllerPlacement.CART_IN_ACTIVITY)
        result.add(BaseController.ControllerPlacement.SENDER_IN_ACTIVITY)
        return result
    }

    companion object {
        private const val CART_FRAGMENT_TAG = "cart_fragment_tag"

        @JvmField
        val launcher = this

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, CartActivity::class.java)

        @JvmStatic
        fun createIntent(context: Context): Intent = newIntent(context)
    }
}
