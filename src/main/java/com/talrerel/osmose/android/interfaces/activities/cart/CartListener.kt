package com.talrerel.osmose.android.interfaces.activities.cart

import com.talrerel.osmose.android.interfaces.controllers.SenderController

/**
 * Screen told by the cart controller when the cart rows load, and which may link a sender for
 * the cart.
 */
interface CartListener {

    /** The sender that sends the cart, when the screen has one. */
    fun linkedSender(): SenderController?

    fun onLoadingStarted()

    /** The rows were loaded again. */
    fun onCartDataChanged()
}
