/*
 * Both clickable areas do the same thing, so the index only rules out unknown values. Any index
 * other than 0 or 1 throws when clicked, not at construction.
 */
package app.activities.base

import android.view.View

/**
 * Clicks on the drawer content: 0 is the dimmed area around the content, 1 its close button. Both
 * take the content out of the drawer.
 */
class DrawerMenuClickListener(private val index: Int, private val owner: BaseActivity.DrawerManager) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0, 1 -> owner.removeContent()
            else -> throw IllegalArgumentException("Unknown drawer click: $index")
        }
    }
}
