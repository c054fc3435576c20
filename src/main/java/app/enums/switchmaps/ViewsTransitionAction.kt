/*
 * Triggers a fresh layout pass of the button layouts when invoked.
 */
package app.enums.switchmaps

/**
 * Run when the buttons of the new mode are in place: lays the button layouts out again.
 */
class ViewsTransitionAction(
    private val view: VisualizationMainView,
) : () -> Unit {
    override fun invoke() {
        // The Boolean result telling whether a layout was pending is discarded here.
        view.refreshButtonLayouts()
    }
}
