/*
 * The result count reaches the view already as text, not as a number.
 */
package com.talrerel.osmose.android.interfaces.controllers

/**
 * The navigation view of a chooser: shows the search result count and rebuilds its navigation once
 * the items are ready.
 */
interface ChooserNavigationListener {
    fun setSearchCountLabel(searchCountLabel: String)

    fun onItemsReady()
}
