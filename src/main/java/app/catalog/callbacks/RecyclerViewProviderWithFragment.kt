/*
 * Returns the recycler view given at construction for any screen. The fragment argument is not
 * kept.
 */
package app.catalog.callbacks

import androidx.recyclerview.widget.RecyclerView
import app.ui.widgets.BaseScreen
import com.talrerel.osmose.android.activities.fragments.BaseFragment

class RecyclerViewProviderWithFragment(fragment: BaseFragment<*>, private val view: RecyclerView?) :
    Function1<BaseScreen, RecyclerView?> {
    override fun invoke(screen: BaseScreen) = view
}
