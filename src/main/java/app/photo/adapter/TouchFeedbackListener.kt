/*
 * Copies a toggle's checked state onto its configuration item, then reports the item's content and
 * new state to every check listener on the item's adapter.
 */
package app.photo.adapter

import android.widget.CompoundButton
import app.photo.adapter.ConfigurationAdapter.ConfigurationItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class TouchFeedbackListener(private val holder: ConfigurationItem) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Stored before notifying, so listeners that read the item see the new state.
        holder.checked = isChecked
        for (listener in holder.adapter.checkListeners) {
            listener.onConfigurationToggled(holder.content(), isChecked)
        }
    }
}
