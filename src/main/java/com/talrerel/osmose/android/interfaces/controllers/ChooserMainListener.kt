/*
 * Two callbacks without arguments: the host screen learns only that something changed, not what.
 */
package com.talrerel.osmose.android.interfaces.controllers

/**
 * The screen hosting a chooser: told to refresh its content, and its selection once the chooser's
 * buttons changed.
 */
interface ChooserMainListener {
    fun refresh()

    fun refreshSelection()
}
