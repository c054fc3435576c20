/*
 * Computes a square cell size for count columns from the data recycler's usable width and gives it
 * to the adapter.
 */
package app.chooser.listeners

import android.view.ViewGroup
import app.adapters.chooser.ChooserContentAdapter
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

internal class ColumnWidthCalculator(
    private val chooser: Chooser_Base.BaseView,
    private val spacing: Int,
    private val count: Int,
    private val widthSetter: ChooserContentAdapter,
) : () -> Unit {
    /**
     * Example: width 1000, padding 20 and 20, margins 10 and 10, spacing 8, count 3 gives
     * (1000-40-20-32)/3 = 302 after integer division. Count must be positive, since zero throws
     * ArithmeticException. Run it after layout, because width is 0 before that and the result
     * turns negative.
     */
    override fun invoke() {
        // Width of one column: the usable width minus the spacing around and between the columns
        widthSetter.setSquareSize(
            (
                    chooser.dataRecycler.width -
                            chooser.dataRecycler.paddingLeft -
                            chooser.dataRecycler.paddingRight -
                            (
                                    chooser.dataRecycler.layoutParams as ViewGroup.MarginLayoutParams
                                    ).let { l ->
                                    l.leftMargin + l.rightMargin
                                } -
                            (count + 1) * spacing
                    ) / count
        )
    }
}
