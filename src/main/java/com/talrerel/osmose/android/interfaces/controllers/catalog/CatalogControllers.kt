/*
 * Pure aliases: both names are the very same types as their app.catalog.navigation targets, with
 * no conversion.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog

/** The callers' names for the catalog controller contracts of app.catalog.navigation. */
typealias CatalogController = app.catalog.navigation.CatalogController
typealias CatalogControllerParametric = app.catalog.navigation.ParametricController
