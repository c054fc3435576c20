package app.ui.util

import kotlin.jvm.functions.Function0

/**
 * Supplies a fresh HelpStepProvider with a null argument on every call.
 */
object NewInstanceSupplier : Function0<HelpStepProvider?> {
    override fun invoke(): HelpStepProvider {
        return HelpStepProvider(null)
    }
}
