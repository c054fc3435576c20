/*
 * A switch row for the settings list whose state comes from the value function, cached at
 * construction and read again on refresh or after each toggle.
 */
package app.settings.item

import android.content.Context
import android.widget.CompoundButton

class SettingsSwitch constructor(
    initContext: Context,
    position: Int,
    val label: String,
    private val value: (Context) -> Boolean,
    changeListener: (CompoundButton, Boolean) -> Unit
) : SettingsItem(ItemType.SWITCH, position) {
    var cachedValue = value(initContext)

    override fun refresh(context: Context) {
        cachedValue = value(context)
    }

    @JvmField
    val listener: CompoundButton.OnCheckedChangeListener? =  object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            changeListener(buttonView, isChecked)
            // Read again after the listener runs, so the cache holds what the value function now
            // returns, not simply isChecked.
            cachedValue = value(buttonView.context)
        }
    }

    @Suppress("RedundantIf")
    override fun equals(other: Any?): Boolean {
        return when {
            !super.equals(other) -> false
            other !is SettingsSwitch -> false
            label != other.label -> false
            // Functions are compared by identity, so switches built from separate lambda instances
            // are not equal.
            value !== other.value -> false
            listener != other.listener -> false
            else -> true
        }
    }

    /**
     * Combines the same fields as equals, with 31 as multiplier.
     */
    override fun hashCode() =
        ((31 * super.hashCode() +
        label.hashCode()) * 31 +
        value.hashCode()) * 31 +
        (listener?.hashCode() ?: 0)
}
