/*
 * Function object that re-initializes the given pager's position each time it is invoked.
 */
package app.layout.animation

import com.talrerel.osmose.android.util.views.layouts.FixedViewPager

internal class PagerRefreshAction(
    private val pager: FixedViewPager
) : () -> Unit {

    override fun invoke() {
        pager.initPagerPosition()
    }
}
