/*
 * Adapts a Kotlin lambda over a list into an RxJava Consumer.
 */
package app.configurator.actions

import io.reactivex.functions.Consumer

internal class ListConsumer<T>(val action: (List<T>) -> Unit) :
  Consumer<List<T>> {
  override fun accept(list: List<T>) = action(list)
}
