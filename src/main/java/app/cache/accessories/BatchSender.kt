/*
 * Wraps each accepted list in one SendBatchTask and passes it to the router's
 * executeInTransaction.
 */
package app.cache.accessories

import app.cache.tables.BaseCache
import app.function.Consumer

class BatchSender<T>(unused: String, val router: BaseCache, val key : String) :
    Consumer<T> {
    override fun accept(t : T) {
        // Non-list input throws ClassCastException here.
        val list = t as List<*>
        router.executeInTransaction(SendBatchTask(this, list))
    }
}
