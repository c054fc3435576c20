package com.talrerel.osmose.android.util.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import java.math.BigDecimal

/** Text input that takes a signed-less decimal number. */
open class DecimalEditText : TalrerelEditText {
    constructor(context: Context) : super(context) {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    /** The number typed, null when the text is no number; setting it writes the number out. */
    var value: BigDecimal?
        get() = getBigDecimal(false)
        set(number) {
            setText(number?.stripTrailingZeros()?.toPlainString())
        }

    /**
     * The number typed (a comma counts as the decimal point); an empty or unreadable text gives
     * zero when [withDefault] is set, null otherwise.
     */
    fun getBigDecimal(withDefault: Boolean): BigDecimal? =
        text?.toString()?.trim()?.replace(',', '.')?.toBigDecimalOrNull()
            ?: if (withDefault) BigDecimal.ZERO else null
}
