/*
 * Adapts a Kotlin function to Callable; call returns whatever the function returns.
 */
package app.configurator.actions

import java.util.concurrent.Callable

internal class CallableAction<T>(private val action: () -> T) : Callable<T> {

    override fun call(): T {
        return action()
    }
}
