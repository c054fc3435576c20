/*
 * Sets the holder's switch to the search item's selection state when run, and changes no other
 * view.
 */
package app.photo.adapter

import androidx.appcompat.widget.SwitchCompat
import app.photo.adapter.ShadeSearchAdapter.ViewHolder
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic

/**
 * [Runnable] updating only the [SwitchCompat].
 */
class SelectionRunnable(
    private val owner: ViewHolder,
    private val item: SearchItemBasic,
) : Runnable {
    public override fun run() {
        owner.viewSwitch!!.setChecked(item.selected())
    }
}
