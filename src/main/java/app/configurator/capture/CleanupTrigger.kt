/*
 * When invoked, runs CleanupAction through the owner's controllerOp.
 */
package app.configurator.capture

internal class CleanupTrigger(private val owner: CaptureEffectController) : () -> Unit {
    override fun invoke() {
        owner.controllerOp(CleanupAction)
    }
}
