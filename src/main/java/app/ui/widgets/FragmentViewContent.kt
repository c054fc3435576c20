package app.ui.widgets

/** The callers' name for [BaseScreen]. */
typealias FragmentViewContent = BaseScreen
