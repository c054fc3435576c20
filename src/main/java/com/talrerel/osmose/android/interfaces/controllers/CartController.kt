package com.talrerel.osmose.android.interfaces.controllers

import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.objects.OnCartItemButtonCliked

/**
 * Controller of the cart screen: loads the cart rows, reacts to their buttons, gives the total
 * and starts sending the cart.
 */
interface CartController : BaseController, OnCartItemButtonCliked {

    /** Loads the cart rows again; the listeners are told when they are in. */
    fun requestItemLoad()

    /** Sends the configurations of the cart through the sender linked by a listener. */
    fun startCartSendProcess()

    /** The total price text and the eco-tax text of the cart, null when the catalog shows no price. */
    fun totalPriceAndEcotax(): Pair<String?, String?>
}
