/*
 * Generic over the navigation's item type, so each navigation passes its own item class to
 * updateButtons.
 */
package com.talrerel.osmose.android.interfaces.controllers

/**
 * Told to refresh its buttons once the current item of a navigation changed.
 */
interface NavigationButtonsListener<ITEM> {
    fun updateButtons(currentItem: ITEM)
}
