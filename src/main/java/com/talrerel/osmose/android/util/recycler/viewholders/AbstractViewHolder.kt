/*
 * Shared base holder of list rows that passes each constructor straight to FlexibleViewHolder; the
 * three-argument form builds a sticky header row.
 */
package com.talrerel.osmose.android.util.recycler.viewholders

import android.view.View
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Base holder of the list rows: a plain [FlexibleViewHolder] that rows of any adapter extend;
 * [isHeader] marks a sticky header row.
 */
open class AbstractViewHolder : FlexibleViewHolder {
    constructor(view: View, adapter: FlexibleAdapter<*>) : super(view, adapter)

    constructor(view: View, adapter: FlexibleAdapter<*>, isHeader: Boolean) : super(view, adapter, isHeader)
}
