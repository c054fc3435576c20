/*
 * onVariantChanged tells only that a variant was picked, while onDatasheetClicked passes the
 * configuration whose datasheet is wanted.
 */
package com.talrerel.osmose.android.interfaces.objects

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Told by the recap rows of a configuration when a variant is picked or its datasheet asked for.
 */
interface RecapItemListener {
    fun onVariantChanged()

    fun onDatasheetClicked(configuration: Configuration)
}
