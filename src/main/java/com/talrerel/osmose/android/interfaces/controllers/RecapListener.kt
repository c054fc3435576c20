/*
 * Mirrors CartListener for the recap: a screen may link a sender, and it is told to update the
 * total price, the selection state and the rows.
 */
package com.talrerel.osmose.android.interfaces.controllers

/**
 * Screen told by the recap controller when its recap changes, and which may link a sender for
 * the recap.
 */
interface RecapListener {

    /** The sender that sends the recap, when the screen has one. */
    fun linkedSender(): SenderController?

    fun requestTotalPriceUpdate()

    fun selectionStateChanged(globalSelectionChanged: Boolean)

    /** The recap rows changed and must be shown again. */
    fun requestViewUpdate()
}
