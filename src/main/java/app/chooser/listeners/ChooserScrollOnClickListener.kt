/*
 * Click listener that smoothly scrolls the owner's data recycler by one fixed amount, but only
 * while the owner's view is available.
 */
package app.chooser.listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

internal class ChooserScrollOnClickListener(
    private val scrollAmount: Int,
    view: View,
    private val owner: Chooser_Base,
    baseView: Chooser_Base.BaseView,
) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.withViewSafe {
            // The same amount is passed for both x and y, so a grid moves diagonally.
            dataRecycler.smoothScrollBy(scrollAmount, scrollAmount)
        }
    }
}
