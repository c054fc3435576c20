package app.datalayer.contract

interface DressingThemeLinkProvider {
    /**
     * Selects how theme links are requested, in full or shade ids only.
     */
    enum class ThemeLinkRequestType {
        CLASSIC,
        SHADE_IDS_ONLY
    }

    /**
     * Deletes the links whose theme is gone.
     */
    fun deleteUnusedThemeLinks()

    /**
     * The links of the themes [themeIds], with their shade columns or only the shade ids.
     */
    fun resultFor(themeIds: Collection<Long>, requestType: ThemeLinkRequestType): app.datalayer.DataResult

}
