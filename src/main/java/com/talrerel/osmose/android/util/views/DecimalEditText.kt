/*
 * Number input for decimals that reads and writes BigDecimal values. getBigDecimal parses the text
 * on demand and accepts a comma as the decimal point; value wraps it with useDefaultValue.
 * setRange installs an input filter that refuses edits breaking digit or value limits. setListener
 * forwards every readable change as a Double.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import java.math.BigDecimal

/** Text input that takes a signed-less decimal number. */
open class DecimalEditText : TalrerelEditText {
    constructor(context: Context) : super(context) {
        // The decimal flag is set but the signed flag is not, so the keyboard offers no minus
        // sign.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    /** Whether an empty or unreadable text reads as zero rather than as no number. */
    var useDefaultValue = false

    /** The number typed, null when the text is no number; setting it writes the number out. */
    var value: BigDecimal?
        get() = getBigDecimal(useDefaultValue)
        set(number) {
            // Trailing zeros are dropped and no exponent is written: 2.500 becomes 2.5 and 100
            // stays 100, while null clears the text. setText also triggers any listener set by
            // setListener.
            setText(number?.stripTrailingZeros()?.toPlainString())
        }

    /**
     * The number typed (a comma counts as the decimal point); an empty or unreadable text gives
     * zero when [withDefault] is set, null otherwise.
     */
    fun getBigDecimal(withDefault: Boolean): BigDecimal? =
        text?.toString()?.trim()?.replace(',', '.')?.toBigDecimalOrNull()
            ?: if (withDefault) BigDecimal.ZERO else null

    /**
     * Limits what can be typed: at most [decimals] digits after the decimal point and [digits]
     * before it, a number no greater than [max], and no less than [min] once no further digit
     * fits; an edit that breaks a limit is refused.
     */
    fun setRange(decimals: Int, digits: Int, max: BigDecimal, min: BigDecimal) {
        // Assigning filters replaces any filter set before. The filter builds the text the edit
        // would produce; returning null accepts the edit, and an empty string drops it.
        filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.toString().substring(0, dstart) + source.subSequence(start, end) +
                    dest.toString().substring(dend)
            val normalized = result.trim().replace(',', '.')
            // An empty text or a lone point is allowed so that typing can start.
            if (normalized.isEmpty() || normalized == ".") {
                return@InputFilter null
            }
            val number = normalized.toBigDecimalOrNull() ?: return@InputFilter ""
            val point = normalized.indexOf('.')
            val integerDigits = if (point >= 0) point else normalized.length
            val fractionDigits = if (point >= 0) normalized.length - point - 1 else 0
            // With digits 3, decimals 2 and min 10, typing 5 is allowed because the number can
            // still grow. 005.00 uses every digit and is below 10, so it is refused. 1234 has four
            // integer digits and is refused.
            val complete = integerDigits >= digits && fractionDigits >= decimals
            if (integerDigits > digits || fractionDigits > decimals || number > max || (complete && number < min)) "" else null
        })
    }

    private var valueWatcher: TextWatcher? = null

    /** Tells [listener] each number typed; a text that is no number is not passed on. */
    fun setListener(listener: Context.(Double) -> Unit) {
        // Only one watcher is kept, so a new listener takes the place of the old one.
        valueWatcher?.let { removeTextChangedListener(it) }
        valueWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // With useDefaultValue set, emptying the field passes 0.0.
                value?.let { listener(context, it.toDouble()) }
            }
        }.also { addTextChangedListener(it) }
    }
}
