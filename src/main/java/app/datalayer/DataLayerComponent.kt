package app.datalayer

import app.datalayer2.DataProviders

abstract class DataLayerComponent constructor(protected val instance: DataLayer) {

    open fun start() {}

    /**
     * Read through on every access, so it always follows the current providers of the DataLayer.
     */
    val storage: DataProviders get() = instance.providers
}
