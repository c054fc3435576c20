/*
 * Contract between a chooser controller and a view of its items. The no-argument
 * refreshPartSelection starts a round trip whose answer arrives through the list overload, and the
 * three list calls default to doing nothing.
 */
package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/**
 * A view of a chooser's items: told when its items load and are ready, and asked to show the
 * selected parts. A view that lists no part items leaves the list calls empty.
 */
interface ChooserItemsListener {
    fun startLoading()

    fun onItemsReady()

    /** Asks the controller for the selection, which it then hands to [refreshPartSelection]. */
    fun refreshPartSelection()

    fun refreshPartSelection(items: List<PartChooserItem>) {}

    fun invalidateItems() {}

    fun clearList() {}
}
