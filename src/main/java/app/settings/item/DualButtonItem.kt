/*
 * Describes a settings row of type BUTTONS. It has one required button text and click listener,
 * plus an optional subtitle, hint, second listener and cancel listener that are set after
 * construction. Equality and hashing cover all six of these fields on top of the parent's, with
 * null-safe comparison because four of them may be null.
 */
package app.settings.item

import android.view.View
import app.util.CommonUtils

class DualButtonItem(
        position: Int,
        val button1Text: String,
        val button1Listener: View.OnClickListener) : SettingsItem(SettingsItem.ItemType.BUTTONS, position) {

    /**
     * These four properties stay null until a caller assigns them. Because equals and hashCode
     * read their current values, changing one after the item is put in a hashed collection changes
     * its hash.
     */
    var subtitle: String? = null
    var hint: String? = null
    var listener: View.OnClickListener? = null
    var cancelListener: View.OnClickListener? = null

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        if (other !is DualButtonItem) return false
        if (!CommonUtils.equalsNullSafe(button1Text, other.button1Text)) return false
        if (!CommonUtils.equalsNullSafe(button1Listener, other.button1Listener)) return false
        if (!CommonUtils.equalsNullSafe(subtitle, other.subtitle)) return false
        if (!CommonUtils.equalsNullSafe(listener, other.listener)) return false
        if (!CommonUtils.equalsNullSafe(hint, other.hint)) return false
        if (!CommonUtils.equalsNullSafe(cancelListener, other.cancelListener)) return false

        return true
    }

    override fun hashCode(): Int {
        return CommonUtils.hashCombine(
                CommonUtils.hashCombine(
                        CommonUtils.hashCombine(
                                CommonUtils.hashCombine(
                                        CommonUtils.hashCombine(
                                                CommonUtils.hashCombine(super.hashCode(), button1Text), button1Listener),
                                                subtitle),
                                                listener),
                                                hint),
                                                cancelListener)
    }

}
