/*
 * Zero-argument function that runs ClearEditorAction through the owner's controllerOp each time it
 * is invoked.
 */
package app.configurator.capture

/**
 * Run once a capture result has been handled, or dropped: the capture is over, so the capture
 * controller is cleared and a new capture may start.
 */
internal class ResultFallback(private val owner: ConfiguratorCapturesImpl) : () -> Unit {
    override fun invoke() {
        owner.controllerOp(ClearEditorAction)
    }
}
