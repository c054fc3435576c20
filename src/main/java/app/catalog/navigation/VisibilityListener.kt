package app.catalog.navigation

interface VisibilityListener {
    /**
     * Receives the catalog's title flag: true when the catalog does not show its own title, so the
     * toolbar shows it.
     */
    fun onTitleChanged(updateToolbar: Boolean)
}
