/*
 * Hands back the recycler view fixed at construction, possibly null, for any screen.
 */
package app.catalog.callbacks

import androidx.recyclerview.widget.RecyclerView
import app.ui.widgets.BaseScreen

class RecyclerViewProvider(private val view: RecyclerView?) : Function1<BaseScreen, RecyclerView?> {
    override fun invoke(screen: BaseScreen) = view
}
