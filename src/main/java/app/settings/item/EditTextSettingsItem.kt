/*
 * Keeps a text or password setting as a cached String read from the Context by a lambda. The cache
 * is filled at construction, on refresh, and after each edit that goes through the wrapped
 * changeListener.
 */
package app.settings.item

import android.content.Context
import app.util.CommonUtils

class EditTextSettingsItem(
        context: Context,
        position: Int,
        val label: String,
        val isPassword: Boolean,
        private val value: Context.() -> String,
        changeListener: Context.(value: String) -> Unit) : SettingsItem(SettingsItem.ItemType.EDIT_TEXT, position) {

    var cachedValue: String = value(context)
    // Wraps the given listener so the cached value is re-read after each change
    val changeListener: Context.(value: String) -> Unit = {
        changeListener(this, it)
        cachedValue = value(this)
    }

    /**
     * Call this when the underlying value changes outside this item's own listener.
     */
    override fun refresh(context: Context) {
        cachedValue = value(context)
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        if (other !is EditTextSettingsItem) return false
        if (label != other.label) return false
        // value is compared by reference
        if (value !== other.value) return false
        if (changeListener != other.changeListener) return false

        return true
    }

    /**
     * Combines the parent hash with label, value lambda and wrapped listener; isPassword is left
     * out of both equals and hashCode.
     */
    override fun hashCode(): Int {
        return CommonUtils.hashCombine(
                CommonUtils.hashCombine(
                        CommonUtils.hashCombine(super.hashCode(), label), value), changeListener)
    }
}
