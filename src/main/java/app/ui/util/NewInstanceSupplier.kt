package app.ui.util


/**
 * Supplies a fresh HelpStepProvider on every call (the companion's SafeLazy calls it once).
 */
object NewInstanceSupplier : () -> HelpStepProvider {
    override fun invoke(): HelpStepProvider {
        return HelpStepProvider()
    }
}
