/*
 * Holds a decimal setting whose current value is read from the Context by a lambda and cached as a
 * BigDecimal. The cache is filled at construction, refreshed by refresh, and re-read after each
 * call through the wrapped changeListener, so the shown value follows the stored one.
 * DecimalConfiguration carries the digit counts and bounds for the value.
 */
package app.settings.item

import android.content.Context
import app.util.CommonUtils
import java.math.BigDecimal

class DecimalSettingsItem(
        context: Context,
        position: Int,
        val label: String,
        private val value: Context.() -> Double,
        changeListener: Context.(value: Double) -> Unit,
        val configuration: DecimalConfiguration) : SettingsItem(SettingsItem.ItemType.DECIMAL, position) {

    /**
     * BigDecimal.valueOf goes through the Double's string form, so 0.1 becomes 0.1 rather than its
     * long binary expansion.
     */
    var cachedValue: BigDecimal = BigDecimal.valueOf(value(context))
    // Wraps the given listener so the cached value is re-read after each change
    val changeListener: Context.(value: Double) -> Unit = {
        changeListener(this, it)
        cachedValue = BigDecimal.valueOf(value(this))
    }

    override fun refresh(context: Context) {
        cachedValue = BigDecimal.valueOf(value(context))
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        if (other !is DecimalSettingsItem) return false
        if (label != other.label) return false
        // value and configuration are compared by reference
        if (value !== other.value) return false
        if (configuration !== other.configuration) return false
        if (changeListener != other.changeListener) return false

        return true
    }

    /**
     * Folds the parent hash, label, value lambda, configuration and wrapped listener in the same
     * order that equals checks them.
     */
    override fun hashCode(): Int {
        return CommonUtils.hashCombine(
                CommonUtils.hashCombine(
                        CommonUtils.hashCombine(
                                CommonUtils.hashCombine(super.hashCode(), label), value), configuration), changeListener)
    }

    class DecimalConfiguration(
            val digitsBefore: Int,
            val digitsAfter: Int,
            val maxValue: BigDecimal,
            val minValue: BigDecimal) {
        override fun equals(other: Any?): Boolean {
            if (!super.equals(other)) return false
            if (other !is DecimalConfiguration) return false
            if (!CommonUtils.equalsNullSafe(digitsBefore, other.digitsBefore)) return false
            if (!CommonUtils.equalsNullSafe(digitsAfter, other.digitsAfter)) return false
            if (!CommonUtils.equalsNullSafe(maxValue, other.maxValue)) return false
            if (!CommonUtils.equalsNullSafe(minValue, other.minValue)) return false

            return true
        }

        override fun hashCode(): Int {
            // Seeds the fold with 0, then mixes in both digit counts and both bounds.
            return CommonUtils.hashCombine(
                    CommonUtils.hashCombine(
                            CommonUtils.hashCombine(
                                    CommonUtils.hashCombine(0, digitsBefore), digitsAfter), maxValue), minValue)
        }
    }
}
