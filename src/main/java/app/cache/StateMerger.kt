/*
 * Combines two validation states so that the first non-VALID one wins: VALID with VALID stays
 * VALID, VALID with NO_MODEL_ERROR gives NO_MODEL_ERROR, and a non-VALID previous state is kept.
 */
package app.cache

import io.reactivex.functions.BiFunction

/**
 * Merges 2 states.
 */
object StateMerger : BiFunction<ConfiguratorOpener.StateValidation, ConfiguratorOpener.StateValidation, ConfiguratorOpener.StateValidation> {
    @Throws(Exception::class)
    override fun apply(
        previous: ConfiguratorOpener.StateValidation,
        current: ConfiguratorOpener.StateValidation
    ): ConfiguratorOpener.StateValidation {
        if (previous == ConfiguratorOpener.StateValidation.VALID) {
            return if (current != ConfiguratorOpener.StateValidation.VALID) current else ConfiguratorOpener.StateValidation.VALID
        }
        return previous
    }
}
