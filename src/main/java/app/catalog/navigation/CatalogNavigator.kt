package app.catalog.navigation

interface CatalogNavigator {
    fun currentTabChange()
    /**
     * Reports a section that became available or one that was removed.
     */
    fun availableTabsChange(
        added: CatalogSection?,
        removed: CatalogSection?
    )
    fun titleChanged(
        title: String?,
        closeButton: Boolean
    )
}
