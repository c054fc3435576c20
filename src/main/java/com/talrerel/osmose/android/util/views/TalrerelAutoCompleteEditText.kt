/*
 * Autocomplete text input of the view kit that adds nothing to AppCompatAutoCompleteTextView; its
 * three constructors pass straight through, so it can be built from code or from a layout.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/** Text input of the app's view kit that proposes completions from its adapter. */
open class TalrerelAutoCompleteEditText : AppCompatAutoCompleteTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
