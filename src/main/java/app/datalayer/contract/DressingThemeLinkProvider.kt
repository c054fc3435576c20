package app.datalayer.contract

interface DressingThemeLinkProvider {
    /**
     * Selects how theme links are requested, in full or shade ids only.
     */
    enum class ThemeLinkRequestType {
        CLASSIC,
        SHADE_IDS_ONLY
    }

}
