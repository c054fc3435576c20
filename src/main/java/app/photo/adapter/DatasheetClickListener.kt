package app.photo.adapter

import android.view.View
import app.photo.adapter.RecapAdapter.RecapAdapterItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture

/**
 * [View.OnClickListener] to indicate the user wants to see the datasheet of a given [ConfigurationViewFurniture].
 */
class DatasheetClickListener(
    private val owner: RecapAdapterItem,
    private val furniture: ConfigurationViewFurniture
) : View.OnClickListener {
    /**
     * The datasheet shown is built from the furniture at click time, not when the listener was
     * made.
     */
    override fun onClick(v: View) {
        owner.adapter.controller.onDatasheetClicked(furniture.configurationForDatasheet())
    }
}
