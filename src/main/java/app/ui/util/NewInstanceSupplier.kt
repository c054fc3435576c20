package app.ui.util

import kotlin.jvm.functions.Function0

/**
 * Supplies a fresh HelpStepProvider on every call (the companion's SafeLazy calls it once).
 */
object NewInstanceSupplier : Function0<HelpStepProvider> {
    override fun invoke(): HelpStepProvider {
        return HelpStepProvider()
    }
}
