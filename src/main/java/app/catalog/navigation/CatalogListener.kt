package app.catalog.navigation

/**
 * Receives the clicks on the catalog's search button.
 */
interface CatalogListener {
    fun onSearchButtonClicked()
}
