package app.fields.switches

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/**
 * List view of part chooser items with empty and progress states.
 */
interface PartChooserView {
    fun setItems(items: List<PartChooserItem>)

    /** Empties the view of its items. */
    fun clear()

    fun showEmpty()

    fun hideEmpty()

    fun showProgress()

    fun hideProgress()
}
