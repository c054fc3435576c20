/*
 * Describes a settings row of type BUTTON_WITH_LABEL, with a label, a button text and a click
 * listener, and optionally disabled or tinted.
 */
package app.settings.item

import android.view.View
import androidx.annotation.ColorRes
import app.util.CommonUtils

class LabelButtonItem(
        position: Int,
        val label: String,
        val buttonText: String,
        val buttonListener: View.OnClickListener,
        val enabled: Boolean = true,
        @ColorRes val colorRes: Int = 0) : SettingsItem(SettingsItem.ItemType.BUTTON_WITH_LABEL, position) {

    /**
     * Equality and hashing use only label, button text and listener. Enabled and colorRes are
     * ignored, so items that differ only in those compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        if (other !is LabelButtonItem) return false
        if (label != other.label) return false
        if (buttonText != other.buttonText) return false
        if (buttonListener != other.buttonListener) return false

        return true
    }

    override fun hashCode(): Int {
        return CommonUtils.hashCombine(
                CommonUtils.hashCombine(
                        CommonUtils.hashCombine(super.hashCode(), label), buttonText), buttonListener)
    }

}
