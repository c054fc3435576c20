package app.datalayer.cached

import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent

/**
 * Carries no members of its own; all behaviour comes from DataLayerComponent.
 */
class ModelDataAccess(instance: DataLayer) : DataLayerComponent(instance)
