/*
 * Applies three visibility flags to the chooser. showPrimary controls both the primary view and
 * its detail view, showSecondary controls the secondary view, and showTertiary controls the check
 * box.
 */
package app.chooser.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container

class ChooserVisibilityUpdate(
    val chooser: Chooser_Container.View,
    val showPrimary: Boolean,
    val showSecondary: Boolean,
    val showTertiary: Boolean
) : () -> Unit {

    override fun invoke() {
        // Hidden views are set to GONE rather than INVISIBLE, so they take up no layout space.
        chooser.primaryView().setVisibility(if (showPrimary) View.VISIBLE else View.GONE)
        chooser.primaryDetailView().setVisibility(if (showPrimary) View.VISIBLE else View.GONE)
        chooser.secondaryView().setVisibility(if (showSecondary) View.VISIBLE else View.GONE)
        chooser.checkBox().setVisibility(if (showTertiary) View.VISIBLE else View.GONE)
    }
}
