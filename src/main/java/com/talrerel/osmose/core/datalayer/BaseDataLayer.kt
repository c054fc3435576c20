/*
 * Gives DataLayerComponent a name in this package; both names denote one type.
 */
package com.talrerel.osmose.core.datalayer

typealias BaseDataLayer = app.datalayer.DataLayerComponent
