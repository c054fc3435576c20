/*
 * Routes toolbar clicks by the current toolbar state and treats them as drawer clicks when no
 * state is set.
 */
package app.activities.base

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.talrerel.osmose.android.maga.R

/**
 * Clicks on the toolbar: 0 is the title, 1 the navigation icon. With the BACK behaviour they go
 * back; with the DRAWER behaviour they open or close the drawer.
 */
class ToolbarClickListener(private val index: Int, private val owner: BaseActivity.ToolbarManager) : View.OnClickListener {
    override fun onClick(view: View) {
        // Checked before anything else, so a wrong index fails even when the view is outside a
        // BaseActivity.
        if (index != 0 && index != 1) throw IllegalArgumentException("Unknown toolbar click: $index")
        // A click from a view that is not hosted by a BaseActivity is ignored.
        val activity = view.context as? BaseActivity ?: return
        when (owner.currentToolbarState?.homeBehavior ?: BaseActivity.HomeBehavior.DRAWER) {
            BaseActivity.HomeBehavior.BACK -> activity.onBackPressed()
            BaseActivity.HomeBehavior.DRAWER -> {
                // If the layout has no drawer, the click does nothing.
                val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout) ?: return
                if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START) else drawer.openDrawer(GravityCompat.START)
            }
        }
    }
}
