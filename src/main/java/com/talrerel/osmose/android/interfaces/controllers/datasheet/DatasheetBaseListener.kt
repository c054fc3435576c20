/*
 * Has one callback and passes no data with it, so only the moment of readiness is signalled.
 */
package com.talrerel.osmose.android.interfaces.controllers.datasheet

/**
 * Screen told by the datasheet controller once the configuration of the furniture is loaded.
 */
interface DatasheetBaseListener {
    fun onDatasheetReady()
}
