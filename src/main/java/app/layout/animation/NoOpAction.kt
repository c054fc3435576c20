package app.layout.animation

/**
 * Shared empty callback, for places where an end action is required but nothing has to happen.
 */
internal object NoOpAction : () -> Unit {

    override fun invoke() {
        // nothing to do
    }
}
