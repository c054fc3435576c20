package app.cache.tables

import app.function.Consumer

class ListConsumer<T>(val target: ListTarget) : Consumer<T> {

    override fun accept(o: T) {
        // Throws ClassCastException when the emitted value is not a List; elements stay untyped.
        val list = o as List<*>
        target.execute(ListRunnable(this, list))
    }
}
