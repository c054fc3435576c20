/*
 * Names the three catalog sections a navigator may report as added or removed.
 */
package app.catalog.navigation

enum class CatalogSection {
    CATALOG, BOOKMARKS, COLLECTION
}
