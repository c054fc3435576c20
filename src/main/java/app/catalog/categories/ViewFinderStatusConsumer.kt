/*
 * Sets the user context's furniture state from each emitted Short, passing false.
 */
package app.catalog.categories

import io.reactivex.functions.Consumer

class ViewFinderStatusConsumer<T>(private val owner:AppComponent):Consumer<T>{
    override fun accept(it: T) = owner.userContextManager.setFurnitureState((it as Short), false)
}
