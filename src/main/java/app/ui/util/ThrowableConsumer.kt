/*
 * Casts each emitted value to Throwable and passes it to handler.
 */
package app.ui.util

import io.reactivex.functions.Consumer

internal class ThrowableConsumer<T>(val handler: (Throwable) -> Unit) : Consumer<T> {
    override fun accept(o: T) = handler(o as Throwable)
}
