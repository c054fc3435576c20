package app.catalog.navigation

interface CatalogNavigator {
    fun onClose()
    /**
     * Reports a move between two catalog sections.
     */
    fun onSectionChanged(
        from: CatalogSection?,
        to: CatalogSection?
    )
    fun onCatalogSelected(
        favoriteId: String?,
        notify: Boolean
    )
}
