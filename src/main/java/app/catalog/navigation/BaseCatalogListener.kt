/*
 * Declares a catalog listener type adding nothing to BaseController.
 */
package app.catalog.navigation

import app.fields.switches.BaseController

interface BaseCatalogListener : BaseController
