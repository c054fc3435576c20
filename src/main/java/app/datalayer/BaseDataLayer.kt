/*
 * Lets callers refer to DataLayerComponent as BaseDataLayer.
 */
package app.datalayer

typealias BaseDataLayer = DataLayerComponent
