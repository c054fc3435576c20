package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.TypedValues
import app.function.Consumer

class ListConsumer<T>(val target: CacheManager) : Consumer<T> {

    override fun accept(value: T) {
        // Throws ClassCastException when the emitted value is not a list of rows.
        @Suppress("UNCHECKED_CAST")
        val list = value as List<TypedValues>
        target.executeInTransaction(FurnitureSearchSaver(this, list))
    }
}
