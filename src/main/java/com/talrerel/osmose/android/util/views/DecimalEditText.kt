package com.talrerel.osmose.android.util.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet

/** Text input that takes a signed-less decimal number. */
open class DecimalEditText : TalrerelEditText {
    constructor(context: Context) : super(context) {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }
}
