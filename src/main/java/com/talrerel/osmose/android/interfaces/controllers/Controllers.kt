/*
 * Pure aliases: each name denotes the very same type as its target, so values pass between the two
 * names with no conversion or wrapper.
 */
package com.talrerel.osmose.android.interfaces.controllers

/** The callers' names for the controller contracts of app.fields.switches. */
typealias ChooserController = app.fields.switches.ChooserController
typealias HomeController = app.fields.switches.HomeController
typealias FragmentController = app.fields.switches.FragmentController
typealias BarcodesController = app.fields.switches.BarcodesController
