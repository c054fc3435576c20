package app.ui.widgets

/**
 * Receives the help id, not the main text, despite the parameter name.
 */
class ShowCaseDismissListener(
    private val owner: ShowCase,
    private val text: String,
) : i1.a.a.m.b
