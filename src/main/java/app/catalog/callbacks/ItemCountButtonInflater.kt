/*
 * Adds one button for a given item count to the parametric grid. The button is inflated, labelled
 * with the count, wired to ItemCountClickListener, appended to the GridLayout and stored in
 * buttons under that count.
 */
package app.catalog.callbacks

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.gridlayout.widget.GridLayout
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.osmose.android.maga.R

class ItemCountButtonInflater(
    val fragment: CatalogParametricItemCountFragment,
    val inflater: LayoutInflater,
    val count: Int
) : (CatalogParametricItemCountFragment.ParametricItemCountView) -> Unit {
    override fun invoke(views: CatalogParametricItemCountFragment.ParametricItemCountView) {
        // Passing false as attachToRoot leaves the view detached, so addView below attaches it
        // exactly once with the new params.
        val child = inflater.inflate(R.layout.item_parametric_itemcount_button, views.gridLayout, false)
        val button = child.findViewById<Button>(R.id.item_parametric_itemcount_button)!!
        button.text = count.toString()
        button.setOnClickListener(ItemCountClickListener(this))
        val params = GridLayout.LayoutParams(child.layoutParams)
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // UNDEFINED specs let GridLayout place each button in the next free cell in the order they
        // are added.
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED)
        params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED)
        params.setGravity(Gravity.NO_GRAVITY)
        views.gridLayout.addView(child, params)
        views.buttons.put(count, button)
    }
}
