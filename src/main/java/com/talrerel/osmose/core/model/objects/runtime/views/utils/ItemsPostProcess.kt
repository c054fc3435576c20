/*
 * Sorts the view items in place by their natural order; nothing is returned.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.utils

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem

/**
 * Puts the items of a view in their display order: by type rank for the usage, then by each
 * type's own order.
 */
fun postProcess(items: MutableList<ConfigurationViewItem>) {
    // Uses the items' own compareTo; the sort is stable, so equal items keep their order.
    items.sort()
}
