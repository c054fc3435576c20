/*
 * Controller contract of the recap, together with the ViewState that decides its layout. Each of
 * the four ViewState values gives a fixed answer to three layout questions, traced at its entries
 * below.
 */
package com.talrerel.osmose.android.interfaces.controllers

import app.fields.switches.BaseController
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Recap of the configurations of the scene: which are selected, which one is shown, and the way
 * on to the cart.
 */
interface RecapController : BaseController {
    /** What the recap shows. */
    enum class ViewState {
        /**
         * The only state for which hasContent is false; displayList and displayBackButton are
         * false too.
         */
        EMPTY,
        /**
         * hasContent true, displayList true, displayBackButton false.
         */
        LIST,
        /**
         * hasContent true, displayList false, displayBackButton false: details with no way back to
         * a list.
         */
        DETAILS_SINGLE,
        /**
         * The only state with displayBackButton true; displayList is false.
         */
        DETAILS_FROM_LIST;

        /** Whether there is any configuration to show. */
        fun hasContent(): Boolean = this != EMPTY

        /** Whether the list of configurations is shown, rather than one's details. */
        fun displayList(): Boolean = this == LIST

        /** Whether the details were opened from the list, so a way back to it is offered. */
        fun displayBackButton(): Boolean = this == DETAILS_FROM_LIST
    }

    /** Each configuration of the recap, with whether it is selected. */
    fun configurations(): Map<Configuration, Boolean>

    /** The configuration whose details are shown, if any. */
    fun displayedConfiguration(): Optional<Configuration>

    fun hasSelectedConfigs(): Boolean

    fun goToCart()

    /** Readies the recap the first time it is shown. */
    fun init()

    /** Drops the listeners of the recap's dialogs and stops its pending work. */
    fun clearListeners()
}
