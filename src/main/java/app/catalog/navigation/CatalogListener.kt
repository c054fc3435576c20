package app.catalog.navigation

/**
 * Receives a notification when the catalog changes.
 */
interface CatalogListener {
    fun onChanged()
}
