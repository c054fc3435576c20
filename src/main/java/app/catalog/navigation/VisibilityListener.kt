package app.catalog.navigation

interface VisibilityListener {
    /**
     * Receives a single boolean visibility flag.
     */
    fun setFlag(flag: Boolean)
}
